/*
 * Worker that fetches the whole config and fills PushManager from its three encrypted lines:
 * header, push info and description. The second and third lines are split on ";" and one of two
 * values is picked by locale. Success is reported through SiteConfigCallback and followed by the
 * icon load; any exception skips the icon load and reports failure.
 */
package com.quarivel.promo;

import java.io.BufferedReader;
import java.io.StringReader;

final class SiteConfigLoader extends Thread {

    @Override
    public final void run() {

        PushCallback
                callback = new SiteConfigCallback(this);
        try {
            BufferedReader reader = new BufferedReader(
                    new StringReader(PushManager.fetchText(PushManager.configFilePath)));
            String headerData = reader.readLine();
            String pushInfo = reader.readLine();
            String pushDesc = reader.readLine();

            PushManager.parseHeader(headerData);

            // The push info fields are: 0, the target for other locales; 1, the target for
            // Chinese; 2, the rate; 3, the isFromSite flag; and 4, the cancel flag.
            String[] pushInfoFields = CipherUtil.decrypt(pushInfo).split(";");

            // parse push info data
            if (PushManager.isChineseLocale()) {
                PushManager.pushPackageUri = pushInfoFields[1];
            } else {
                PushManager.pushPackageUri = pushInfoFields[0];
            }

            // When the package is already installed, pushType is reset to 0, and rate, icon path
            // and flags keep their earlier values.
            if (PushManager.isPackageMissing()) {
                PushManager.pushRate = Float.parseFloat(pushInfoFields[2]);
                // For example, "com.x.game" gives baseUrl + "com.x.game.png"; a full URL is used
                // as the icon path itself.
                if (!PushManager.pushPackageUri.startsWith("http://")
                        && !PushManager.pushPackageUri.startsWith("https://"))
                    PushManager.iconPath = PushManager.baseUrl + PushManager.pushPackageUri + ".png";
                else
                    PushManager.iconPath = PushManager.pushPackageUri;

                PushManager.isFromSite = Integer.parseInt(pushInfoFields[3]) == 1;
                PushManager.canCancelFromSite = Integer.parseInt(pushInfoFields[4]) == 1;

            }

            // parse desc data
            pushDesc = CipherUtil.decrypt(pushDesc);
            // Field 0 holds the text for other locales, and field 1 holds the Chinese text.
            String[] pushDescFields = pushDesc.split(";");
            if (PushManager.isChineseLocale()) {
                PushManager.pushDesc = pushDescFields[1];
            } else {
                PushManager.pushDesc = pushDescFields[0];
            }

            if (callback != null) {
                callback.onSuccess();
                new IconLoader().start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

}
