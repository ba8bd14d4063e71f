/*
 * Makes accessibility services read the presenter's current path for the bar's item view, both as
 * the node text and as added event text. When the owner has no presenter, the framework's default
 * behavior is left unchanged.
 */
package com.dorvira.example.view;

import android.view.View;

class PathAccessibilityDelegate extends View.AccessibilityDelegate {
    final NavigationBarView owner;

    PathAccessibilityDelegate (NavigationBarView delegateProvider) {
        owner = delegateProvider;
    }

    @Override
    public void onInitializeAccessibilityEvent(View p1, android.view.accessibility.AccessibilityEvent p2)
    {
        // Only the default behavior; the path is added in onPopulateAccessibilityEvent.
        super.onInitializeAccessibilityEvent(p1, p2);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View p1, android.view.accessibility.AccessibilityNodeInfo p2)
    {
        super.onInitializeAccessibilityNodeInfo(p1, p2);
        if(owner.presenter != null) {
            p2.setText(owner.presenter.getCurrentInfo().getPath());
        }
    }

    @Override
    public void onPopulateAccessibilityEvent(View p1, android.view.accessibility.AccessibilityEvent p2)
    {
        super.onPopulateAccessibilityEvent(p1, p2);
        if(owner.presenter != null) {
            p2.getText().add(owner.presenter.getCurrentInfo().getPath());
        }
    }
}
