/*
 * Returns the owner's bottomLayout as the second tab's content for any tag. The same view object
 * comes back on every call.
 */
package com.seldetra.portforwarderultimate;

import android.view.View;
import android.widget.TabHost;

final class SecondTabContentFactory implements TabHost.TabContentFactory {
    final viewServerPF owner;

    SecondTabContentFactory(viewServerPF host) {
        owner = host;
    }

    @Override
    public final View createTabContent(String s) {
        return owner.bottomLayout;
    }
}
