/*
 * Worker started after a successful site load: it resolves PushManager.iconPath to a bitmap, cache
 * first and then network, stores it in PushManager.iconBitmap, and posts message 2 so that
 * MainPromptHandler shows the dialog.
 */
package com.quarivel.promo;

import android.graphics.Bitmap;
import android.text.TextUtils;

final class IconLoader extends Thread {

    @Override
    public final void run() {

        Bitmap bitmap = null;
        String iconPath = PushManager.iconPath;

        if (!TextUtils.isEmpty(iconPath)) {
            // The cache key is the text after the last slash, so "a/b/pkg.png" gives "pkg.png";
            // with no slash, lastIndexOf is -1 and the whole path is used.
            String iconName = iconPath.substring(iconPath.lastIndexOf("/") + 1);
            bitmap = ImageCache.loadBitmap(iconName);
            if (bitmap == null) {
                bitmap = PushManager.downloadBitmap(iconPath);
                ImageCache.saveBitmap(iconName, bitmap);
            }
        }

        PushManager.iconBitmap = bitmap;

        if (PushManager.mainPromptHandler != null) {
            PushManager.mainPromptHandler.sendEmptyMessage(2);
        }

    }

}
