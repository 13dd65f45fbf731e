/*
 * Holds the static state and helpers of the promotion library. The main application calls init and
 * then startSiteLoad, which fetch a three-line encrypted config into these fields; an auxiliary
 * site calls initSite and then startLoadConfig, which read only the header. Worker threads write
 * the fields and then post to the two handlers, which call the listeners and show the prompt on
 * the looper thread. init and initSite share configFilePath, so whichever ran last decides what
 * both loaders fetch.
 */
package com.quarivel.promo;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class PushManager {

    /** packageName for promting */
    public static String pushPackageUri = "";

    /** description for promting package */
    public static String pushDesc = "";

    /** push rate */
    public static float pushRate = 0f;

    /** is the promoted apk downloaded from the config server */
    public static boolean isFromSite = false;

    /** is the promotion dialog cancelable */
    public static boolean canCancelFromSite = true;

    /** is enable locale */
    public static boolean isEnableLocale = false;

    /** is force update */
    public static boolean isForceUpdate = false;

    /** config file url at server */
    static String configFilePath = "";

    /** url of the icon shown in promting dialog */
    static String iconPath = "";

    /**
     * IconLoader fills this and the dialogs show it; null means the dialog has no icon.
     */
    public static Bitmap iconBitmap = null;
    public static boolean pendingFlag = true;

    /**
     * Set by loadBaseUrl; it is the prefix for the config path, for server-hosted APKs and for
     * icons.
     */
    public static String baseUrl = "";

    /** main view */
    public static Activity activity;

    /**
     * Only init sets this, and MainPromptHandler reports success only while it is true.
     */
    public static boolean isActive = false;

    /** show debug info */
    public static boolean isDebug = false;

    /**
     * parseHeader fills these from header fields 3 and 4.
     */
    public static int intervalA = 0;
    public static int intervalB = 0;

    public static String extraText = "";

    /**
     * Taken from header field 0; it chooses the behaviour in PushDisplay.showPushDialog and is
     * reset to 0 when the promoted package is already installed.
     */
    public static int pushType = 0;

    /** call back for main application when done loading push parameters */
    static PushListener pushCallback;

    /** call back for aux site when done loading push parameters */
    static PushListener siteCallback;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that runs this class
     * initialization and throws if that thread has none, so PushManager must first be touched on a
     * looper thread, such as the main thread.
     */
    static Handler sitePromptHandler = new SitePromptHandler();
    static Handler mainPromptHandler = new MainPromptHandler();

    /**
     * start loading the config header; the result is reported to the call
     * back given to initSite
     */
    public static void startLoadConfig() {
        new ConfigLoader().start();
    }

    /**
     * init push parameters from main application
     * 
     * @param mainActivity : main application
     * @param configFolder : config folder at server
     * @param callback : call back for main application when done loading push
     *        parameters
     */
    public static void init(Activity mainActivity, String configFolder, PushListener callback) {
        // Must run before startSiteLoad, because the loaders read the activity, configFilePath and
        // listener set here.
        pushCallback = callback;
        isActive = true;
        activity = mainActivity;

        // A failed base URL lookup is swallowed, and configFilePath then keeps its previous value,
        // which starts out empty.
        try {
            loadBaseUrl();
            configFilePath = baseUrl + configFolder;
        } catch (Exception e) {
        }
    }

    /**
     * init push parameters from aux site
     * 
     * @param configFolder : config folder at server
     * @param callback : call back for aux site when done loading push
     *        parameters
     */
    public static void initSite(String configFolder, PushListener callback) {
        siteCallback = callback;

        try {
            loadBaseUrl();
            configFilePath = baseUrl + configFolder;
        } catch (Exception e) {
        }
    }

    /**
     * start loading all push parameters; the result is reported to the call
     * back given to init, then the icon is loaded
     */
    public static void startSiteLoad() {
        new SiteConfigLoader().start();
    }

    /**
     * parse data in configFile header
     * 
     * @param header : encrypted data in configFile header
     */
    static void parseHeader(String header) throws BadPaddingException, IllegalBlockSizeException {
        // For example, a decrypted "2;1;0;30;60;hi" sets pushType 2, isEnableLocale true,
        // intervalA 30, intervalB 60 and extraText "hi", and field 2 is skipped. Fewer than six
        // fields, which also happens when split drops a trailing empty field, throw
        // ArrayIndexOutOfBoundsException, and the loaders report that as a failure.
        String[] headerFields = CipherUtil.decrypt(header).split(";");
        pushType = Integer.parseInt(headerFields[0]);
        isEnableLocale = Integer.parseInt(headerFields[1]) == 1;
        intervalA = Integer.parseInt(headerFields[3]);
        intervalB = Integer.parseInt(headerFields[4]);
        extraText = headerFields[5];
    }

    /**
     * download bitmap info from server
     * 
     * @param urlPath : server address
     * @return bitmap data
     */
    static Bitmap downloadBitmap(String urlPath) {
        // Returns null on any exception or out-of-memory error instead of throwing, so IconLoader
        // caches nothing and the dialog shows without an icon.
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            URL aURL = new URL(urlPath);
            conn = (HttpURLConnection)aURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // closes the stream too when decoding failed
            if (conn != null)
                conn.disconnect();
        }
        return bitmap;
    }

    /**
     * download text info from server
     * 
     * @param urlPath : server address
     * @return text data
     */
    static String fetchText(String urlPath) throws IOException, URISyntaxException {
        String content = null;
        final URI uri = new URI(urlPath);
        HttpGet get = new HttpGet(uri);
        get.setHeader("Content-Type", "text/json");
        get.setHeader("Content-Encoding", "UTF-8");
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
        try {
            HttpResponse response = defaultHttpClient.execute(get);
            final int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 aborts the request and throws, and the loaders report that
            // as a failure.
            if (statusCode != HttpStatus.SC_OK)
            {
                get.abort();
                throw new IOException("Error"
                        + response.getStatusLine()
                        + ",Error Code:"
                        + response.getStatusLine().getStatusCode());
            }
            // When the response names no charset, EntityUtils falls back to ISO-8859-1.
            content = EntityUtils.toString(response.getEntity());
        } finally {
            // A new client is built and shut down on every call, so no connection is reused.
            defaultHttpClient.getConnectionManager().shutdown();
        }
        return content;
    }

    /** take the server base url from the setting, else decrypt the built-in one */
    private static void loadBaseUrl() throws BadPaddingException, IllegalBlockSizeException {
        // setting that points the library at another config server
        String configuredUrl = System.getProperty("promo.baseUrl");
        // When the property is set, its value is used as it is, without decryption.
        if (configuredUrl != null) {
            baseUrl = configuredUrl;
            return;
        }
        if ((isChineseLocale()) && pendingFlag)
        {
        }
        // Decryption errors propagate to init or initSite, which swallow them.
        baseUrl = CipherUtil
                .decrypt("8fba7dbc6838c7889e2644b819251d469605946548e3bee2b13243f5e7212a4dcc7448be05d937a6");
    }

    /**
     * check whether the promoted package is missing; resets pushType when it
     * is installed
     * 
     * @return true unless the promoted package is installed
     */
    static boolean isPackageMissing() {
        // SiteConfigLoader calls this before it reads rate, icon and flags. A null activity, as
        // after initSite alone, throws inside the try and is counted as missing.
        if (!pushPackageUri.startsWith("http://")) {
            try {
                PackageInfo packageInfo =
                        activity.getPackageManager().getPackageInfo(pushPackageUri, 0);
                if (packageInfo != null) {
                    pushType = 0;
                    return false;
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * check is locale language is Chinese
     */
    static boolean isChineseLocale() {
        String language = Locale.getDefault().getLanguage();
        if (language == null)
            return false;
        // Only the bare language code is compared, so every Chinese region, such as zh_CN or
        // zh_TW, counts.
        return language.equals("zh");
    }

}
