/*
 * Delivers ConfigCallback's results on PushManager's looper thread. Codes 0 and 1 both call
 * siteCallback.onLoadFinished, so the listener cannot tell success from failure.
 */
package com.quarivel.promo;

import android.os.Handler;
import android.os.Message;

final class SitePromptHandler extends Handler {

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:

                if (PushManager.siteCallback != null) {
                    PushManager.siteCallback.onLoadFinished();
                }

                break;
            case 1:

                if (PushManager.siteCallback != null) {
                    PushManager.siteCallback.onLoadFinished();
                }

                break;

            default:

        }
    }

}
