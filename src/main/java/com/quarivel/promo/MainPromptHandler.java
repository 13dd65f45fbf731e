/*
 * Runs on the looper that initialized PushManager and turns worker results into main-application
 * calls: code 0 means the site load succeeded, code 1 means it failed, and code 2 means the icon
 * is ready and the dialog should be shown.
 */
package com.quarivel.promo;

import android.os.Handler;
import android.os.Message;

final class MainPromptHandler extends Handler {

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:

                // Success reaches the listener only after init has set isActive; failure, handled
                // below, is reported regardless.
                if (PushManager.isActive) {
                    if (PushManager.pushCallback != null) {
                        PushManager.pushCallback.onLoadFinished();
                    }
                }

                break;

            case 1:

                if (PushManager.pushCallback != null) {
                    PushManager.pushCallback.onLoadFinished();
                }

                break;
            case 2:

                PushDisplay.showPushDialog();

                break;

            default:
        }
    }

}
