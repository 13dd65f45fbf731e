/*
 * Positive-button handler of the type 2 dialog; like ConfirmClickListener, it only calls
 * PushDisplay.openTarget.
 */
package com.quarivel.promo;

import android.content.DialogInterface;

/**
 * Confirm goto market task when user fired confirm button on the promotion
 * screen.
 */
final class OpenClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		PushDisplay.openTarget();
	}

}
