/*
 * Callback that receives the action id of the popup row the user tapped.
 */
package com.seldetra.portforwarderultimate;

public interface OnActionItemSelectedListener {

	public abstract void onItemSelected(int actionId);
}
