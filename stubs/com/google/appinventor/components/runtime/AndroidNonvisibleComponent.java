// Stand-in for the App Inventor runtime, which no registry serves: only what the extension calls.
package com.google.appinventor.components.runtime;

/** A component with no view of its own, on the screen given. */
public abstract class AndroidNonvisibleComponent {
    protected final Form form;

    protected AndroidNonvisibleComponent(Form form) {
        this.form = form;
    }
}
