// Stand-in for the App Inventor runtime, which no registry serves: only what the extension calls.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** What holds components: the screen's Form and its Android context. */
public interface ComponentContainer {
    Form $form();

    Activity $context();
}
