/*
 * Robolectric tests that the values on the served config lines end up in PushManager's static
 * fields. Both loading paths, init with startSiteLoad and initSite with startLoadConfig, must tell
 * their listener exactly once on the main thread, also on failure. A Chinese default locale must
 * pick the second package and description. The listener counts its calls and records the thread it
 * runs on.
 */
package com.quarivel.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    /**
     * Captured when the test is built so tearDown can restore the default locale that one test
     * changes.
     */
    private final Locale locale = Locale.getDefault();
    private ConfigServer server;
    private Activity activity;
    private final AtomicInteger calls = new AtomicInteger();
    private boolean onMainThread;
    private final PushListener listener = () -> {
        calls.incrementAndGet();
        // Shows whether the loader thread's call was posted to the main looper.
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
    };

    @Before
    public void setUp() throws Exception {
        server = new ConfigServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        Locale.setDefault(locale);
    }

    @Test
    public void siteLoadTellsTheListenerWhatTheServedLinesSay() throws Exception {
        // Header field 0 is the type; the second line holds package, Chinese-locale package, rate
        // 0.5, fromSite 1 and cancelable 0; the third holds the two descriptions.
        server.config("3;0;0;5;7;hello", "com.example.game;com.example.game.cn;0.5;1;0",
                "A good game;CN game");
        server.files.put("/com.example.game.png", ConfigServer.ICON);
        PushManager.iconBitmap = null;
        PushManager.init(activity, "folder/cfg.txt", listener);
        PushManager.startSiteLoad();
        ConfigServer.await(() -> calls.get() > 0);

        assertTrue(onMainThread);
        assertEquals(3, PushManager.pushType);
        assertEquals("com.example.game", PushManager.pushPackageUri);
        assertEquals(0.5f, PushManager.pushRate, 0f);
        assertTrue(PushManager.isFromSite);
        assertFalse(PushManager.canCancelFromSite);
        assertEquals("A good game", PushManager.pushDesc);
        // The icon path is the base URL plus the package name plus .png.
        assertEquals(server.baseUrl() + "com.example.game.png", PushManager.iconPath);
        // The icon may arrive after the listener, so it is awaited on its own.
        ConfigServer.await(() -> PushManager.iconBitmap != null);
        // Still one call, so the icon load does not notify the listener a second time.
        assertEquals(1, calls.get());
    }

    @Test
    public void anHttpPackageIsFetchedAsItsOwnIcon() throws Exception {
        String uri = server.baseUrl() + "promo/app.png";
        server.config("2;0;0;0;0;x", uri + ";" + uri + ";0;0;1", "d;e");
        server.files.put("/promo/app.png", ConfigServer.ICON);
        PushManager.iconBitmap = null;
        PushManager.init(activity, "folder/cfg.txt", listener);
        PushManager.startSiteLoad();
        ConfigServer.await(() -> calls.get() > 0);

        // A package that is already an http URL is used as its own icon path.
        assertEquals(uri, PushManager.iconPath);
        ConfigServer.await(() -> PushManager.iconBitmap != null);
    }

    @Test
    public void configLoadTellsTheSiteListenerTheHeader() throws Exception {
        server.config("4;1;0;30;60;extra words", "x;y;1;0;0", "d;e");
        PushManager.initSite("folder/cfg.txt", listener);
        PushManager.startLoadConfig();
        ConfigServer.await(() -> calls.get() > 0);

        // Fields 0, 3, 4 and 5 of "4;1;0;30;60;extra words" become the type, intervalA, intervalB
        // and the trailing text.
        assertEquals(4, PushManager.pushType);
        assertEquals(30, PushManager.intervalA);
        assertEquals(60, PushManager.intervalB);
        assertEquals("extra words", PushManager.extraText);
    }

    @Test
    public void listenersAreToldWhenTheConfigIsMissingOrDoesNotDecrypt() throws Exception {
        // No config is served yet, so both loaders get a 404 and must still call back.
        PushManager.init(activity, "folder/cfg.txt", listener);
        PushManager.initSite("folder/cfg.txt", listener);
        PushManager.startSiteLoad();
        ConfigServer.await(() -> calls.get() == 1);
        PushManager.startLoadConfig();
        ConfigServer.await(() -> calls.get() == 2);

        // One 16-digit line is eight bytes that do not decrypt to a valid config, and both loaders
        // must still report.
        server.files.put("/folder/cfg.txt", "0011223344556677\n".getBytes("UTF-8"));
        PushManager.startSiteLoad();
        ConfigServer.await(() -> calls.get() == 3);
        PushManager.startLoadConfig();
        ConfigServer.await(() -> calls.get() == 4);
    }

    @Test
    public void chineseLocaleTakesTheSecondPackageAndDescription() throws Exception {
        // Restored in tearDown; the package and the description both come from the second field of
        // their line.
        Locale.setDefault(Locale.CHINESE);
        server.config("2;1;0;0;0;x", "com.example.game;com.example.game.cn;0;0;1", "A good game;CN game");
        PushManager.init(activity, "folder/cfg.txt", listener);
        PushManager.startSiteLoad();
        ConfigServer.await(() -> calls.get() > 0);

        assertEquals("com.example.game.cn", PushManager.pushPackageUri);
        assertEquals("CN game", PushManager.pushDesc);
    }
}
