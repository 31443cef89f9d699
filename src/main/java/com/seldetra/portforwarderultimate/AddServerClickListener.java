/*
 * Opens the editor for a new server of the given type when one of the main screen's add buttons is
 * pressed.
 */
package com.seldetra.portforwarderultimate;

import android.view.View;

final class AddServerClickListener implements View.OnClickListener {
    final viewMain owner;
    private final String type;

    AddServerClickListener(viewMain owner, String type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        // The empty id tells the editor to start from its defaults instead of loading a saved
        // server.
        owner.openEditor(type, "");
    }
}
