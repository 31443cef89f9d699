/*
 * Holds one entry of an action popup: the id passed back to the selection listener, the label and
 * the icon. Items are always created non-sticky, and nothing shown here changes that.
 */
package com.seldetra.portforwarderultimate;

import android.graphics.drawable.Drawable;

public final class ActionItem
{
    /**
     * Passed back to the item listener; ServerMenuActionListener treats 1 as start or stop and 2
     * as edit.
     */
    private int actionId;
    private String title;
    private Drawable icon;
    private boolean sticky;

    public ActionItem(int actionId, String title, Drawable icon)
    {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
        sticky = false;
    }

    public final String getTitle()
    {
        return title;
    }

    public final Drawable getIcon()
    {
        return icon;
    }

    public final int getActionId()
    {
        return actionId;
    }

    // A sticky item keeps the popup open when clicked.
    public final boolean isSticky()
    {
        return sticky;
    }
}
