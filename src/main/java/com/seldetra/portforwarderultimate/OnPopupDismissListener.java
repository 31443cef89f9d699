/*
 * Declares no methods; ActionPopupWindow keeps one in a field that it only checks for null.
 */
package com.seldetra.portforwarderultimate;

public interface OnPopupDismissListener {
}
