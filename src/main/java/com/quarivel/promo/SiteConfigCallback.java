/*
 * Reports the outcome of SiteConfigLoader's full config load through
 * PushManager.mainPromptHandler: success posts message 0, which reaches the main listener only
 * when init has set isActive, and failure posts message 1, which always reaches it. When
 * PushManager.isDebug is set, both paths first write the newly stored PushManager fields to the
 * error log. The callback runs on the loader's worker thread, and posting moves the listener call
 * onto the handler's looper thread.
 */
package com.quarivel.promo;

import android.util.Log;

/**
 * One instance is created per SiteConfigLoader run and holds that loader.
 */
final class SiteConfigCallback implements PushCallback {

    final SiteConfigLoader loader;

    SiteConfigCallback(SiteConfigLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onSuccess() {
        if (PushManager.mainPromptHandler != null) {
            if (PushManager.isDebug) {
                Log.e("JAD", "===================== DEBUG START ==================");
                Log.e("JAD", "pushType:" + PushManager.pushType);
                Log.e("JAD", "pushPackageURI:" + PushManager.pushPackageUri);
                Log.e("JAD", "pushRate:" + PushManager.pushRate);
                Log.e("JAD", "isFromSite:" + PushManager.isFromSite);
                Log.e("JAD", "isCanCancelFromSite:" + PushManager.canCancelFromSite);
                Log.e("JAD", "isEnableLocale:" + PushManager.isEnableLocale);
                Log.e("JAD", "isForceUpdate:" + PushManager.isForceUpdate);
                Log.e("JAD", "isFromSite:" + PushManager.isFromSite);
                Log.e("JAD", "isForceUpdate:" + PushManager.isForceUpdate);
                Log.e("JAD", "configFilePath:" + PushManager.configFilePath);
                Log.e("JAD", "iconPath:" + PushManager.iconPath);
                Log.e("JAD", "pushDesc:" + PushManager.pushDesc);
                Log.e("JAD", "===================== DEBUG END ==================");
            }

            // SiteConfigLoader starts IconLoader right after this returns, so message 2 and the
            // prompt follow this report.
            PushManager.mainPromptHandler.sendEmptyMessage(0);

        }
    }

    @Override
    public final void onFailure() {
        if (PushManager.isDebug) {
            Log.e("JAD", "===================== DEBUG START ==================");
            Log.e("JAD", "pushType:" + PushManager.pushType);
            Log.e("JAD", "pushPackageURI:" + PushManager.pushPackageUri);
            Log.e("JAD", "pushRate:" + PushManager.pushRate);
            Log.e("JAD", "isFromSite:" + PushManager.isFromSite);
            Log.e("JAD", "isCanCancelFromSite:" + PushManager.canCancelFromSite);
            Log.e("JAD", "isEnableLocale:" + PushManager.isEnableLocale);
            Log.e("JAD", "isForceUpdate:" + PushManager.isForceUpdate);
            Log.e("JAD", "isFromSite:" + PushManager.isFromSite);
            Log.e("JAD", "isForceUpdate:" + PushManager.isForceUpdate);
            Log.e("JAD", "configFilePath:" + PushManager.configFilePath);
            Log.e("JAD", "iconPath:" + PushManager.iconPath);
            Log.e("JAD", "pushDesc:" + PushManager.pushDesc);
            Log.e("JAD", "===================== DEBUG END ==================");
        }

        // Posted without a null check, because the handler is set during PushManager's class
        // initialization.
        PushManager.mainPromptHandler.sendEmptyMessage(1);
    }

}
