// Stand-in for the App Inventor runtime.
package com.google.appinventor.components.runtime;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class HVArrangement {
    private final FrameLayout layout;

    public HVArrangement(ComponentContainer container) {
        layout = new FrameLayout(container.$context());
        // Unlike App Inventor, which adds an arrangement through its container, this stub's
        // FrameLayout fills the screen.
        container.$form().addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getView() {
        return layout;
    }
}
