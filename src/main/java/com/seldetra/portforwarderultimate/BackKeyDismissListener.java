/*
 * Touch listener for a BasePopupWindow that closes the popup's window and consumes the event when
 * a touch lands outside it; any other touch returns false so it is handled as usual.
 */
package com.seldetra.portforwarderultimate;

import android.view.MotionEvent;
import android.view.View;

final class BackKeyDismissListener implements View.OnTouchListener {
    final BasePopupWindow popup;

    BackKeyDismissListener(BasePopupWindow basePopupWindow)
    {
        popup = basePopupWindow;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        boolean flag = false;
        if(motionevent.getAction() == MotionEvent.ACTION_OUTSIDE)
        {
            popup.window.dismiss();
            flag = true;
        }
        return flag;
    }
}
