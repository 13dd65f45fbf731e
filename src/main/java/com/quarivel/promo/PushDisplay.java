/*
 * Acts on the promotion settings loaded into PushManager. MainPromptHandler calls showPushDialog
 * once the icon is loaded; the method first handles a forced update, then rolls against pushRate
 * and picks a behaviour by pushType. openTarget builds the URI that every path ends in and starts
 * a view intent on PushManager.activity, which init must have set.
 */
package com.quarivel.promo;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class PushDisplay {

    /** show dialog to prompt user */
    public static void showPushDialog() {

        // No return follows, so a forced update still continues to the rate check and the type
        // switch, and pushType 1 then calls openTarget a second time.
        if (PushManager.isForceUpdate) {
            openTarget();
        }

        // Math.random returns a value in [0,1), so the first test never holds and the prompt shows
        // when r <= pushRate: a rate of 0.25 shows it about a quarter of the time, and a rate of 1
        // or more always shows it.
        float r = (float)Math.random();
        if (r < 0f || r > PushManager.pushRate) {
            // negative rate implies that user cannot see the promotion dialog
            return;
        }

        // Type 0 does nothing, type 1 opens the target at once, types 2 to 4 show a dialog, and
        // type 5 posts a notification.
        switch (PushManager.pushType) {
            case 0:
                break;

            case 1:
                openTarget();
                break;

            case 2: {
                AlertDialog.Builder alert = new AlertDialog.Builder(PushManager.activity);
                alert.setTitle(StringIds.titleId);
                alert.setPositiveButton(StringIds.positiveLabelId, new OpenClickListener());
                alert.setNegativeButton(StringIds.negativeLabelId, new DismissClickListener());
                LayoutInflater factory = PushManager.activity.getLayoutInflater();
                View view = factory.inflate(LayoutIds.dialogLayoutId, null);
                ImageView promoIcon = view.findViewById(ViewIds.iconViewId);
                promoIcon.setImageBitmap(PushManager.iconBitmap);
                TextView messageView = view.findViewById(ViewIds.messageViewId);
                messageView.setText(PushManager.pushDesc);
                // The dialog is not cancelable, so the back key cannot close it; only its buttons
                // can.
                alert.setCancelable(false);
                alert.setView(view);
                alert.create().show();
            }
                break;

            case 3:
            case 4: {
                AlertDialog.Builder alert = new AlertDialog.Builder(PushManager.activity);
                alert.setTitle(StringIds.titleId);
                alert.setPositiveButton(StringIds.positiveLabelId, new ConfirmClickListener());
                // When neither flag is set there is no negative button, only the confirm button; a
                // null listener still closes the dialog, because AlertDialog buttons dismiss it
                // after their listener runs.
                if (PushManager.isFromSite || PushManager.canCancelFromSite) {
                    alert.setNegativeButton(StringIds.negativeLabelId, null);
                }
                LayoutInflater factory = PushManager.activity.getLayoutInflater();
                View view = factory.inflate(LayoutIds.dialogLayoutId, null);
                ImageView promoIcon = view.findViewById(ViewIds.iconViewId);
                promoIcon.setImageBitmap(PushManager.iconBitmap);
                TextView messageView = view.findViewById(ViewIds.messageViewId);
                messageView.setText(PushManager.pushDesc);
                alert.setCancelable(false);
                alert.setView(view);
                alert.create().show();
            }
                break;

            case 5:
                // Uses the private check below, which also sets pushType to 0 when the package is
                // installed.
                if (isPackageMissing()) {

                    // notification
                    NotificationManager notificationManager =
                            (NotificationManager)PushManager.activity
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                    int iconRes = IconRes.icon;
                    CharSequence tickerText = "You have a message!";
                    long when = System.currentTimeMillis();
                    Notification notification = new Notification(iconRes, tickerText, when);
                    String uri = "";
                    // Picks the URI the same way openTarget does.
                    if (PushManager.pushPackageUri.startsWith("http://")
                            || PushManager.pushPackageUri.startsWith("https://")) {
                        uri = PushManager.pushPackageUri;
                    } else if (PushManager.isFromSite) {
                        uri = PushManager.baseUrl + PushManager.pushPackageUri + ".apk";
                    } else {
                        uri = "market://details?id=" + PushManager.pushPackageUri;
                    }
                    Intent notificationIntent =
                            new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    PendingIntent pendingIntent =
                            PendingIntent.getActivity(PushManager.activity, 0, notificationIntent,
                                    0);
                    notification.setLatestEventInfo(PushManager.activity, "Feature Game",
                            PushManager.pushDesc, pendingIntent);
                    // Send the notification.
                    notificationManager.notify(1, notification);
                    Log.e("showNotification", "======================================");
                }
                break;

            default:
        }

    }

    /**
     * open the promoted url, the apk on the config server or the market page
     */
    static void openTarget() {

        String uri = "";
        if (PushManager.pushPackageUri.startsWith("http://")
                || PushManager.pushPackageUri.startsWith("https://")) {
            uri = PushManager.pushPackageUri;
        } else if (PushManager.isFromSite) {
            uri = PushManager.baseUrl + PushManager.pushPackageUri + ".apk";
        } else {
            uri = "market://details?id=" + PushManager.pushPackageUri;
        }
        Intent targetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        PushManager.activity.startActivity(targetIntent);
    }

    /**
     * check whether the promoted package is missing; resets pushType when it
     * is installed
     * 
     * @return true unless the promoted package is installed
     */
    private static boolean isPackageMissing() {
        if (!PushManager.pushPackageUri.startsWith("http://")) {
            try {
                PackageInfo packageInfo =
                        PushManager.activity.getPackageManager().getPackageInfo(PushManager.pushPackageUri,
                                0);
                if (packageInfo != null) {
                    PushManager.pushType = 0;
                    return false;
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

}
