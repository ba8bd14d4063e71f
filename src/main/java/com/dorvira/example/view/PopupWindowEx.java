/*
 * Subclasses PopupWindow, passing three of its constructors straight through and adding no
 * behavior, so it can be used wherever a PopupWindow is.
 */
package com.dorvira.example.view;

import android.widget.PopupWindow;

public class PopupWindowEx extends PopupWindow {

    public PopupWindowEx() {
        super();
    }

    public PopupWindowEx(android.content.Context context,
                         android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupWindowEx(android.content.Context context,
                         android.util.AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
