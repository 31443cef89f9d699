/*
 * Builds the screen-wide button bar from the button_bar layout; it only inflates and sizes the
 * bar, adding no buttons and attaching nothing.
 */
package com.seldetra.portforwarderultimate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Inflates the button bar. The caller adds its buttons to the inner bar (id
 * linearLayout_buttonbar_1) and the returned container to the parent.
 */
public final class ButtonBarBuilder {

    /**
     * The parent is used only for layout parameters, and the window manager only for the display
     * width.
     */
    public final LinearLayout build(Context context, LinearLayout parent, WindowManager windowManager) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot false the parent only supplies layout parameters, so the container
        // comes back unattached and the caller must add it, as viewMain does with topLayout.
        LinearLayout container = (LinearLayout) inflater.inflate(R.layout.button_bar, parent, false);
        // The bar spans the whole screen width.
        container.setMinimumWidth(windowManager.getDefaultDisplay().getWidth());
        return container;
    }
}
