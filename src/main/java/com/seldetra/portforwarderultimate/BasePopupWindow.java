/*
 * Wraps a PopupWindow for subclasses. The constructor wires touch handling and registers the
 * subclass as dismiss listener when it implements that interface. preShow then makes the window a
 * focusable, wrap-content popup before a subclass shows it, and the subclass supplies the view
 * through setContentView.
 */
package com.seldetra.portforwarderultimate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopupWindow
{
    protected PopupWindow window;
    protected WindowManager windowManager;

    public BasePopupWindow(Context context)
    {
        window = new PopupWindow(context);
        // a touch outside the popup dismisses it
        window.setTouchInterceptor(new BackKeyDismissListener(this));
        // A subclass only has to implement PopupWindow.OnDismissListener to be told when the
        // window closes; no separate registration is needed.
        if(this instanceof PopupWindow.OnDismissListener)
            window.setOnDismissListener((PopupWindow.OnDismissListener)this);
        // Kept as a protected field for subclasses; this class itself never reads it.
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setContentView(View view)
    {
        window.setContentView(view);
    }

    protected void preShow()
    {
        // a background is needed for outside touches and the back key to reach the popup
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Both sizes follow the content view, so the content must be set before the window is
        // shown.
        window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        // Focusable lets the popup receive the back key, and outside-touchable lets taps outside
        // the popup reach the touch interceptor.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
    }

    public void dismiss()
    {
        window.dismiss();
    }
}
