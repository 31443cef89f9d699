/*
 * Supplies the owner's scrollContainer as the first tab's content, whatever tag is passed in.
 */
package com.seldetra.portforwarderultimate;

import android.view.View;
import android.widget.TabHost;

final class FirstTabContentFactory implements TabHost.TabContentFactory {
    final viewServerPF owner;

    FirstTabContentFactory(viewServerPF owner) {
        this.owner = owner;
    }

    @Override
    public final View createTabContent(String s) {
        return owner.scrollContainer;
    }
}
