/*
 * Builds and shows a popup menu anchored to a view. addItem inflates one row per ActionItem into
 * the tracks container and wires it to an ActionItemClickListener. show measures the content and
 * places the window above or below the anchor, whichever has more room. It then points an arrow at
 * the anchor's centre and picks an entry animation. The item list, the row counters and
 * actionClicked are shared with the click listener, which reads items by position and sets
 * actionClicked on a non-sticky tap.
 */
package com.seldetra.portforwarderultimate;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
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
    /**
     * Receives the action id of a tapped row and is read directly by ActionItemClickListener; when
     * it is null, a tap only dismisses non-sticky items.
     */
    OnActionItemSelectedListener itemClickListener;
    private OnPopupDismissListener dismissListener;
    private View popupView;
    private ImageView arrowUpView;
    private ImageView arrowDownView;
    private ViewGroup trackContainer;
    private ScrollView scrollView;
    /**
     * ActionItems in the order they were added; each row's click listener holds its index in this
     * list.
     */
    private List items;
    private LayoutInflater inflater;
    /**
     * Zero until the first show, which fixes it to the measured width; later shows keep that width
     * even if more items were added since.
     */
    private int popupWidth;
    /**
     * Cleared by show and set by a non-sticky row click just before dismissal.
     */
    boolean actionClicked;
    /**
     * 0 selects the horizontal row layouts with separators, any other value the vertical ones; the
     * constructor sets it to 1.
     */
    private int orientation;
    /**
     * Child index in trackContainer for the next insert; it also steps past separators, so it can
     * run ahead of itemIndex.
     */
    private int insertIndex;
    private int itemIndex;
    /**
     * Chooses the animation branch in show; the constructor sets 5, which picks by the anchor's
     * horizontal position.
     */
    private int animationStyle;

    public ActionPopupWindow(Context context)
    {
        this(context, (byte)0);
    }

    /**
     * The byte parameter only separates this signature from the public constructor and is never
     * read.
     */
    private ActionPopupWindow(Context context, byte byte0)
    {
        super(context);
        items = new ArrayList();
        popupWidth = 0;
        orientation = 1;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(orientation == 0)
            setRootViewId(R.layout.popup_horizontal);
        else
            setRootViewId(R.layout.popup_vertical);
        animationStyle = 5;
        itemIndex = 0;
    }

    /**
     * Caches the tracks container, both arrows and the scroller, which addItem and show use, so it
     * has to run before any item is added.
     */
    private void setRootViewId(int id)
    {
        popupView = inflater.inflate(id, null);
        trackContainer = (ViewGroup)popupView.findViewById(R.id.tracks);
        arrowDownView = (ImageView)popupView.findViewById(R.id.arrow_down);
        arrowUpView = (ImageView)popupView.findViewById(R.id.arrow_up);
        scrollView = (ScrollView)popupView.findViewById(R.id.scroller);
        popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(popupView);
    }

    public final ActionItem getItem(int position)
    {
        return (ActionItem)items.get(position);
    }

    public final void setItemClickListener(OnActionItemSelectedListener listener)
    {
        itemClickListener = listener;
    }

    /**
     * Hides the icon or title view when that value is null. In horizontal mode a separator goes
     * before every row except the first, so three items give row, separator, row, separator, row,
     * with insertIndex ending at 5 and itemIndex at 3.
     */
    public final void addItem(ActionItem actionitem)
    {
        items.add(actionitem);
        String title = actionitem.getTitle();
        Drawable icon = actionitem.getIcon();
        View view = null;
        if(orientation == 0)
            view = inflater.inflate(R.layout.action_item_horizontal, null);
        else
            view = inflater.inflate(R.layout.action_item_vertical, null);
        ImageView imageview = (ImageView)view.findViewById(R.id.iv_icon);
        TextView textview = (TextView)view.findViewById(R.id.tv_title);
        if(icon != null)
            imageview.setImageDrawable(icon);
        else
            imageview.setVisibility(View.GONE);
        if(title != null)
            textview.setText(title);
        else
            textview.setVisibility(View.GONE);
        // The current itemIndex is captured here, so the listener keeps the list position this row
        // had when it was added.
        view.setOnClickListener(new ActionItemClickListener(this, itemIndex, actionitem.getActionId()));
        view.setFocusable(true);
        view.setClickable(true);
        if(orientation == 0 && itemIndex != 0)
        {
            View separator = inflater.inflate(R.layout.horiz_separator, null);
            separator.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            separator.setPadding(5, 0, 5, 0);
            trackContainer.addView(separator, insertIndex);
            insertIndex = 1 + insertIndex;
        }
        trackContainer.addView(view, insertIndex);
        itemIndex = 1 + itemIndex;
        insertIndex = 1 + insertIndex;
    }

    /**
     * Works in absolute screen coordinates taken from the anchor; preShow runs first and
     * actionClicked is reset for this showing.
     */
    public final void show(View view)
    {
        preShow();
        actionClicked = false;
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int popupHeight = popupView.getMeasuredHeight();
        if(popupWidth == 0)
            popupWidth = popupView.getMeasuredWidth();
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        int xPos;
        // If the popup would run past the right edge, it is right-aligned with the anchor and
        // clamped at 0. For example, on a 1080 screen an anchor at left 900 and 100 wide with a
        // 400-wide popup gives 900 - (400 - 100) = 600. Otherwise a wider anchor centres the popup
        // on itself, and a narrower one aligns their left edges.
        if(anchorRect.left + popupWidth > screenWidth)
        {
            xPos = anchorRect.left - (popupWidth - view.getWidth());
            if(xPos < 0)
                xPos = 0;
        } else
        if(view.getWidth() > popupWidth)
            xPos = anchorRect.centerX() - popupWidth / 2;
        else
            xPos = anchorRect.left;
        // Offset from the popup's left edge to the anchor's centre, used to position the arrow
        // inside the popup.
        int arrowPos = anchorRect.centerX() - xPos;
        int dyTop = anchorRect.top;
        int dyBottom = screenHeight - anchorRect.bottom;
        boolean onTop;
        int yPos;
        int arrowId;
        // show above the anchor when there is more room above than below
        if(dyTop > dyBottom)
            onTop = true;
        else
            onTop = false;
        if(onTop)
        {
            // If the content is taller than the room above, the scroller is limited to that room
            // minus the anchor height and the window sits 15 pixels from the top; with dyTop 500
            // and an 80-high anchor, the scroller gets 420.
            if(popupHeight > dyTop)
            {
                scrollView.getLayoutParams().height = dyTop - view.getHeight();
                yPos = 15;
            } else
            {
                yPos = anchorRect.top - popupHeight;
            }
        } else
        {
            // Below the anchor the window starts at the anchor's bottom edge, and the scroller is
            // cut to the remaining room if the content is taller.
            yPos = anchorRect.bottom;
            if(popupHeight > dyBottom)
                scrollView.getLayoutParams().height = dyBottom;
        }
        // A popup above the anchor shows its bottom arrow pointing down at it, and one below shows
        // its top arrow.
        if(onTop)
            arrowId = R.id.arrow_down;
        else
            arrowId = R.id.arrow_up;
        ImageView shownArrow;
        ImageView hiddenArrow;
        if(arrowId == R.id.arrow_up)
            shownArrow = arrowUpView;
        else
            shownArrow = arrowDownView;
        if(arrowId == R.id.arrow_up)
            hiddenArrow = arrowDownView;
        else
            hiddenArrow = arrowUpView;
        // The up arrow's width is used for either arrow, and the margin centres the shown arrow on
        // arrowPos. The other arrow becomes INVISIBLE rather than GONE, so it still takes up
        // layout space.
        int arrowWidth = arrowUpView.getMeasuredWidth();
        shownArrow.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams marginlayoutparams = (ViewGroup.MarginLayoutParams)shownArrow.getLayoutParams();
        marginlayoutparams.leftMargin = arrowPos - arrowWidth / 2;
        hiddenArrow.setVisibility(View.INVISIBLE);
        // Screen x of the arrow's left edge, used only to choose the animation.
        int arrowLeft = anchorRect.centerX() - arrowUpView.getMeasuredWidth() / 2;
        switch(animationStyle)
        {
        default:
            break;

        // The cut points are a quarter and three quarters of the screen width: on a 1080 screen,
        // arrowLeft up to 270 gives left, 271 to 809 centre, and 810 or more right.
        case 5:
            // pick the animation by where the anchor sits horizontally
            if(arrowLeft <= screenWidth / 4)
            {
                window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                break;
            }
            if(arrowLeft > screenWidth / 4 && arrowLeft < (screenWidth / 4) * 3)
            {
                window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
                break;
            }
            window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
            break;

        case 3:
            window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
            break;

        case 4:
            window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);
            break;

        case 1:
            window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
            break;

        case 2:
            window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
            break;
        }
        // NO_GRAVITY makes xPos and yPos absolute screen coordinates.
        window.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);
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
