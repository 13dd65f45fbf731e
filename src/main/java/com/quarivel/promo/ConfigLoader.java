/*
 * Worker thread that downloads the text at PushManager.configFilePath, decodes only its first line
 * as the header into shared PushManager fields, and reports through a ConfigCallback; any
 * exception, from a non-200 status to a short header, becomes onFailure.
 */
package com.quarivel.promo;

import java.io.BufferedReader;
import java.io.StringReader;

final class ConfigLoader extends Thread {

    @Override
    public final void run() {
        PushCallback callback = new ConfigCallback(this);
        try {
            BufferedReader reader = new BufferedReader(
                    new StringReader(PushManager.fetchText(PushManager.configFilePath)));
            PushManager.parseHeader(reader.readLine());
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

}
