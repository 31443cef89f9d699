/*
 * Keeps a context and an untitled, indeterminate ProgressDialog built for it, plus text and
 * subtitle strings that start empty; the constructor never shows the dialog.
 */
package com.seldetra.portforwarderultimate;

import android.app.ProgressDialog;
import android.content.Context;

public final class ProgressDialogHolder
{
	Context context;
	ProgressDialog progressDialog;
	String text = "";
	String subtitle = "";
	
	public ProgressDialogHolder(Context ctx)
	{
		this.context = ctx;
		
		progressDialog = new ProgressDialog(this.context);
		progressDialog.setTitle("");
		progressDialog.setIndeterminate(true);

		
	}
	
}
