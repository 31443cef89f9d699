/*
 * Builds two kinds of dialog from ViewFactory views: an AlertDialog builder for a message with a
 * check box, and a shown-at-once dialog about the rule limit with two buttons. Only the check box
 * of the latest message dialog is kept, in a field that later listeners read.
 */
package com.seldetra.portforwarderultimate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public final class DialogFactory {
    /**
     * One ViewFactory serves every view this factory creates.
     */
    ViewFactory viewFactory = new ViewFactory();
    // The "don't show this again" box of the dialog createMessageDialog made last.
    CheckBox dontShowCheck;

    /**
     * A message dialog with a "don't show this again" box below the text. The caller adds the
     * button whose listener reads dontShowCheck.
     */
    public final AlertDialog.Builder createMessageDialog(Context context, String title, String message) {
        // Each call replaces the field, so a listener must read it before another message dialog
        // is created, or it sees the newer dialog's box.
        dontShowCheck = viewFactory.createCheckBox(context, "Don't show this again", false);
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(dontShowCheck);
    }

    /**
     * The free version allows three rules a server. This tells so, with a link to the store page.
     */
    public final void showRuleLimitDialog(Context context) {
        // Built as a plain Dialog so the text and both buttons can be set as one custom content
        // view.
        Dialog dialog = new Dialog(context);
        dialog.setTitle("Information");

        LinearLayout layout = viewFactory.createLinearLayout(context);
        layout.setPadding(10, 10, 10, 10);
        layout.addView(viewFactory.createTextView(context, "The free version allows up to three rules for each server. Get the full version from the store to add more rules."));

        LinearLayout buttonLayout = viewFactory.createHorizontalLayout(context);
        Button storeButton = viewFactory.createButton(context);
        storeButton.setText("Get full version");
        // The store button's listener is handed this factory, the context and the dialog itself,
        // its only reference to the window it sits in.
        storeButton.setOnClickListener(new RateAppClickListener(this, context, dialog));
        buttonLayout.addView(storeButton);

        Button closeButton = viewFactory.createButton(context);
        closeButton.setText("Close");
        // The Close button likewise gets the dialog it belongs to.
        closeButton.setOnClickListener(new DialogDismissClickListener(this, dialog));
        buttonLayout.addView(closeButton);
        layout.addView(buttonLayout);

        // The content view is set before show, so the dialog opens with its text and buttons
        // already in place.
        dialog.setContentView(layout);
        dialog.show();
    }
}
