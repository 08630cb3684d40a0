// Stand-in for the App Inventor runtime, which no registry serves: only what the extension calls.
package com.google.appinventor.components.runtime;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** An arrangement that fills its screen with one FrameLayout. */
public class HVArrangement {
    private final FrameLayout layout;

    public HVArrangement(ComponentContainer container) {
        layout = new FrameLayout(container.$context());
        container.$form().addContentView(layout, new ViewGroup.LayoutParams(-1, -1));
    }

    public View getView() {
        return layout;
    }
}
