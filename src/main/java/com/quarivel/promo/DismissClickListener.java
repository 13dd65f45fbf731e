/*
 * Negative-button handler of the type 2 dialog; it changes no PushManager state and only closes
 * the dialog.
 */
package com.quarivel.promo;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

	/**
	 * Dismisses the dialog when user clicks the negative button.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
    }

}
