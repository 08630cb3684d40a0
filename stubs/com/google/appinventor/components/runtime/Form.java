// Stand-in for the App Inventor runtime, which no registry serves: only what the extension calls.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** A screen. Its dispatchEvent receives every component event; a screen overrides it to handle them. */
public class Form extends Activity implements ComponentContainer {
    @Override
    public Form $form() {
        return this;
    }

    @Override
    public Activity $context() {
        return this;
    }

    /** Returns whether the event was handled; a screen with no handlers handles none. */
    public boolean dispatchEvent(Object component, String eventName, Object[] args) {
        return false;
    }
}
