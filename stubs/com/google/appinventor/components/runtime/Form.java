// Stand-in for the App Inventor runtime.
package com.google.appinventor.components.runtime;

import android.app.Activity;

public class Form extends Activity implements ComponentContainer {
    @Override
    public Form $form() {
        return this;
    }

    @Override
    public Activity $context() {
        return this;
    }

    /** A screen overrides this to handle component events. */
    public boolean dispatchEvent(Object component, String eventName, Object[] args) {
        return false;
    }
}
