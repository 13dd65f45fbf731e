/*
 * Robolectric tests of what the library does once a served config is loaded: a dialog with icon
 * and description for type 2, confirm dialogs for types 3 and 4, a notification for type 5, a
 * direct view intent for type 1, nothing for an installed package, and the sdcard icon cache. Each
 * test serves a config and the icon from ConfigServer, runs init and startSiteLoad through load,
 * then waits with ConfigServer.await because loading runs off the main thread.
 */
package com.quarivel.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushDisplayTest {

    /**
     * The ARGB value the tests expect at the served icon's corner pixels, used to tell that icon
     * from any other bitmap.
     */
    private static final int ICON_COLOR = 0xff2e7d6b;

    private ConfigServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new ConfigServer();
        // The icon is fetched from the server root under the package name plus .png.
        server.files.put("/com.example.game.png", ConfigServer.ICON);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared so that a cached icon from an earlier test cannot stand in for a download.
        delete(new File("/sdcard/.promocache"));
        // PushManager's fields are static and outlive a test, so the icon state is reset here.
        PushManager.iconPath = "";
        PushManager.iconBitmap = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void delete(File file) {
        // Children go first because File.delete does not remove a directory that still has
        // entries; listFiles gives null for a plain file or a missing path.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** serves a config with push rate 1 and loads it as a host does */
    private void load(int type, String pkg, int fromSite, int cancelable) throws Exception {
        // For load(2, "com.example.game", 0, 1) the lines are "2;0;0;0;0;x",
        // "com.example.game;cn;1;0;1" and "Play it;cn"; the third field of the second line is the
        // push rate.
        server.config(type + ";0;0;0;0;x", pkg + ";cn;1;" + fromSite + ";" + cancelable, "Play it;cn");
        PushManager.init(activity, "folder/cfg.txt", () -> { });
        PushManager.startSiteLoad();
    }

    private Intent awaitStarted() throws InterruptedException {
        // Peeking leaves the intent queued until the condition holds; get then removes it, so
        // later null checks only see newer starts.
        ConfigServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void type2DialogShowsIconAndDescriptionAndOpensTheMarket() throws Exception {
        load(2, "com.example.game", 0, 1);
        ConfigServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        assertEquals("New app", shadowOf(dialog).getTitle().toString());
        assertEquals("Play it", ((TextView)dialog.findViewById(ViewIds.messageViewId)).getText().toString());
        Bitmap icon = ((BitmapDrawable)((ImageView)dialog.findViewById(ViewIds.iconViewId)).getDrawable()).getBitmap();
        // The served icon's pixel shows that the downloaded bitmap reached the dialog.
        assertEquals(ICON_COLOR, icon.getPixel(0, 0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent intent = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.game", intent.getDataString());

        // The dialog is shown again directly to test the negative button, which must close it and
        // start nothing.
        PushDisplay.showPushDialog();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(again.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void confirmDialogsHaveANegativeButtonOnlyWhenFromSiteOrCancelable() throws Exception {
        load(3, "com.example.game", 0, 0);
        ConfigServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog fixed = ShadowAlertDialog.getLatestAlertDialog();
        // With fromSite and cancelable both 0, the dialog offers only the positive button.
        assertEquals(View.GONE, fixed.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        fixed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.example.game", awaitStarted().getDataString());

        load(4, "com.example.game", 1, 0);
        // The latest dialog stays the old one until the new one is shown, so the wait is for a
        // different instance.
        ConfigServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != fixed);
        AlertDialog fromSite = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, fromSite.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void type5PostsANotificationForTheTarget() throws Exception {
        load(5, "com.example.game", 0, 1);
        NotificationManager manager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        ConfigServer.await(() -> !shadowOf(manager).getAllNotifications().isEmpty());

        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals(IconRes.icon, notifications.get(0).icon);
        // Tapping the notification opens the same market link that a dialog would.
        Intent intent = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.game", intent.getDataString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void type1OpensAnHttpTargetAsItIsAndAFromSiteTargetOnTheServer() throws Exception {
        load(1, server.baseUrl() + "app", 0, 1);
        assertEquals(server.baseUrl() + "app", awaitStarted().getDataString());

        load(1, "com.example.game", 1, 1);
        // With fromSite 1, a package name becomes an .apk link on the config server: the base URL
        // plus the package plus .apk.
        assertEquals(server.baseUrl() + "com.example.game.apk", awaitStarted().getDataString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void installedPackageIsNotPromoted() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.game";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        // A bitmap set beforehand, so that waiting for null shows the loader has run and cleared
        // it.
        PushManager.iconBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        load(2, "com.example.game", 0, 1);
        ConfigServer.await(() -> PushManager.iconBitmap == null);
        // The sleep and idle give a late dialog or activity start time to appear before the checks
        // that nothing appeared.
        Thread.sleep(200);
        shadowOf(activity.getMainLooper()).idle();

        assertEquals(0, PushManager.pushType);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void iconIsCachedOnTheSdcard() throws Exception {
        load(0, "com.example.game", 0, 1);
        ConfigServer.await(() -> PushManager.iconBitmap != null);
        // Cleared so the second load has to produce the bitmap again; a single server hit then
        // shows it came from the sdcard cache.
        PushManager.iconBitmap = null;
        load(0, "com.example.game", 0, 1);
        ConfigServer.await(() -> PushManager.iconBitmap != null);

        assertEquals(ICON_COLOR, PushManager.iconBitmap.getPixel(0, 0));
        assertEquals(Integer.valueOf(1), server.hits.get("/com.example.game.png"));
        assertTrue(new File("/sdcard/.promocache/img/com.example.game.png").exists());

        // A 3 by 2 bitmap checks that saveBitmap and loadBitmap keep the size and the pixels, read
        // at the far corner (2, 1).
        Bitmap saved = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        saved.eraseColor(ICON_COLOR);
        ImageCache.saveBitmap("saved.png", saved);
        Bitmap loaded = ImageCache.loadBitmap("saved.png");
        assertEquals(3, loaded.getWidth());
        assertEquals(ICON_COLOR, loaded.getPixel(2, 1));
        assertNull(ImageCache.loadBitmap("unknown.png"));
    }
}
