// Stand-in for the App Inventor runtime.
package com.google.appinventor.components.runtime.util;

public class YailList {
    private final Object[] items;

    public YailList(Object... items) {
        this.items = items;
    }

    public String[] toStringArray() {
        String[] strings = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            strings[i] = String.valueOf(items[i]);
        }
        return strings;
    }
}
