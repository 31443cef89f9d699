package com.seldetra.portforwarderultimate;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class ActionPopupWindow extends BasePopupWindow
    implements PopupWindow.OnDismissListener
{
    OnActionItemSelectedListener itemClickListener;
    private OnPopupDismissListener dismissListener;
    private View popupView;
    private ImageView arrowUpView;
    private ImageView arrowDownView;
    private ViewGroup trackContainer;
    private ScrollView scrollView;
    private List items;
    private LayoutInflater inflater;
    private int popupWidth;
    boolean actionClicked;
    private int orientation;
    private int insertIndex;
    private int itemIndex;
    private int animationStyle;

    public ActionPopupWindow(Context context)
    {
        this(context, (byte)0);
    }

    private ActionPopupWindow(Context context, byte byte0)
    {
        super(context);
        items = new ArrayList();
        popupWidth = 0;
        orientation = 1;
        inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        if(orientation == 0)
            setRootViewId(R.layout.popup_horizontal);
        else
            setRootViewId(R.layout.popup_vertical);
        animationStyle = 5;
        itemIndex = 0;
    }

    private void setRootViewId(int i)
    {
        popupView = (ViewGroup)inflater.inflate(i, null);
        trackContainer = (ViewGroup)popupView.findViewById(R.id.tracks);
        arrowDownView = (ImageView)popupView.findViewById(R.id.arrow_down);
        arrowUpView = (ImageView)popupView.findViewById(R.id.arrow_up);
        scrollView = (ScrollView)popupView.findViewById(R.id.scroller);
        popupView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        setContentView(popupView);
    }

    public final ActionItem getItem(int i)
    {
        return (ActionItem)items.get(i);
    }

    public final void setItemClickListener(OnActionItemSelectedListener onactionitemselectedlistener)
    {
        itemClickListener = onactionitemselectedlistener;
    }

    public final void addItem(ActionItem actionitem)
    {
        items.add(actionitem);
        String s = actionitem.getTitle();
        Drawable drawable = actionitem.getIcon();
        View view = null;
        if(orientation == 0)
            view = inflater.inflate(R.layout.action_item_horizontal, null);
        else
            view = inflater.inflate(R.layout.action_item_vertical, null);
        ImageView imageview = (ImageView)view.findViewById(R.id.iv_icon);
        TextView textview = (TextView)view.findViewById(R.id.tv_title);
        if(drawable != null)
            imageview.setImageDrawable(drawable);
        else
            imageview.setVisibility(8);
        if(s != null)
            textview.setText(s);
        else
            textview.setVisibility(8);
        int i = itemIndex;
        int j = actionitem.getActionId();
        view.setOnClickListener(new ActionItemClickListener(this, i, j));
        view.setFocusable(true);
        view.setClickable(true);
        if(orientation == 0 && itemIndex != 0)
        {
            View view1 = inflater.inflate(R.layout.horiz_separator, null);
            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(-2, -1);
            view1.setLayoutParams(layoutparams);
            view1.setPadding(5, 0, 5, 0);
            trackContainer.addView(view1, insertIndex);
            insertIndex = 1 + insertIndex;
        }
        trackContainer.addView(view, insertIndex);
        itemIndex = 1 + itemIndex;
        insertIndex = 1 + insertIndex;
    }

    public final void show(View view)
    {
        int i = R.style.Animations_PopDownMenu_Center;
        preShow();
        actionClicked = false;
        int ai[] = new int[2];
        view.getLocationOnScreen(ai);
        Rect rect = new Rect(ai[0], ai[1], ai[0] + view.getWidth(), ai[1] + view.getHeight());
        popupView.measure(-2, -2);
        int j = popupView.getMeasuredHeight();
        if(popupWidth == 0)
            popupWidth = popupView.getMeasuredWidth();
        int k = windowManager.getDefaultDisplay().getWidth();
        int i1 = windowManager.getDefaultDisplay().getHeight();
        int j1;
        if(rect.left + popupWidth > k)
        {
            j1 = rect.left - (popupWidth - view.getWidth());
            if(j1 < 0)
                j1 = 0;
        } else
        if(view.getWidth() > popupWidth)
            j1 = rect.centerX() - popupWidth / 2;
        else
            j1 = rect.left;
        int k1 = rect.centerX() - j1;
        int l1 = rect.top;
        int i2 = i1 - rect.bottom;
        byte byte0;
        int k2;
        int l2;
        // show above the anchor when there is more room above than below
        if(l1 > i2)
            byte0 = 1;
        else
            byte0 = 0;
        if(byte0 != 0)
        {
            if(j > l1)
            {
                scrollView.getLayoutParams().height = l1 - view.getHeight();
                k2 = 15;
            } else
            {
                k2 = rect.top - j;
            }
        } else
        {
            k2 = rect.bottom;
            if(j > i2)
                scrollView.getLayoutParams().height = i2;
        }
        if(byte0 != 0)
            l2 = R.id.arrow_down;
        else
            l2 = R.id.arrow_up;
        ImageView imageview;
        ImageView imageview1;
        if(l2 == R.id.arrow_up)
            imageview = arrowUpView;
        else
            imageview = arrowDownView;
        if(l2 == R.id.arrow_up)
            imageview1 = arrowDownView;
        else
            imageview1 = arrowUpView;
        int k3 = arrowUpView.getMeasuredWidth();
        imageview.setVisibility(0);
        ViewGroup.MarginLayoutParams marginlayoutparams = (ViewGroup.MarginLayoutParams)imageview.getLayoutParams();
        marginlayoutparams.leftMargin = k1 - k3 / 2;
        imageview1.setVisibility(4);
        int i3 = rect.centerX() - arrowUpView.getMeasuredWidth() / 2;
        switch(animationStyle)
        {
        default:
            break;

        case 5:
            // pick the animation by where the anchor sits horizontally
            if(i3 <= k / 4)
            {
                window.setAnimationStyle(byte0 != 0 ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                break;
            }
            if(i3 > k / 4 && i3 < (k / 4) * 3)
            {
                window.setAnimationStyle(byte0 != 0 ? R.style.Animations_PopUpMenu_Center : i);
                break;
            }
            window.setAnimationStyle(byte0 != 0 ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
            break;

        case 3:
            window.setAnimationStyle(byte0 != 0 ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
            break;

        case 4:
            window.setAnimationStyle(byte0 != 0 ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);
            break;

        case 1:
            window.setAnimationStyle(byte0 != 0 ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
            break;

        case 2:
            window.setAnimationStyle(byte0 != 0 ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
            break;
        }
        window.showAtLocation(view, 0, j1, k2);
    }

    @Override
    public final void onDismiss()
    {
        if(!actionClicked && dismissListener != null)
        {
            OnPopupDismissListener onpopupdismisslistener = dismissListener;
        }
    }

}
