// Stand-in for the App Inventor runtime, which no registry serves: only what the extension calls.
package com.google.appinventor.components.runtime;

/** Hands a component's events to the screen it is on. */
public final class EventDispatcher {
    private EventDispatcher() {
    }

    public static boolean dispatchEvent(AndroidNonvisibleComponent component, String eventName, Object... args) {
        return component.form.dispatchEvent(component, eventName, args);
    }
}
