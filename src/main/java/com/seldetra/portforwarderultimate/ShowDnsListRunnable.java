/*
 * Hides the loading view and shows the content view. GONE also frees the space the loading view
 * took in the layout.
 */
package com.seldetra.portforwarderultimate;

import android.view.View;

final class ShowDnsListRunnable implements Runnable {
    final viewServerDyDNS viewer;

    ShowDnsListRunnable(viewServerDyDNS dyDNS) {
        viewer = dyDNS;
    }

    @Override
    public final void run() {
        viewer.loadingView.setVisibility(View.GONE);
        viewer.contentView.setVisibility(View.VISIBLE);
    }
}
