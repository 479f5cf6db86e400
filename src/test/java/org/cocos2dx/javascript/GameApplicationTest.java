/*
 * Tests that GameApplication.onCreate starts Adjust or AppsFlyer according to the manifest's
 * ad_statistics_type, and that each SDK's attribution result reaches JavaFun.organic. Each test
 * clears the JavaFun statics and grants INTERNET before the application is first created.
 * restartWith rewrites the manifest value and reruns onCreate, so one test can check several
 * values. Reflection helpers read Adjust's config and AppsFlyer's listener out of their
 * singletons, and Adjust is torn down after every test.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import androidx.test.platform.app.InstrumentationRegistry;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustInstance;
import com.adjust.sdk.IActivityHandler;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.rummy.AppConfig;
import com.rummy.JavaFun;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric creates GameApplication from the manifest (ad_statistics_type 2) after INTERNET is
 * granted, as an install grants it, and the SDKs are the real ones.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameApplicationTest {
    /**
     * Created on the first getApplication call in start, because LazyApplication defers creation
     * until then.
     */
    private GameApplication app;

    @Before
    public void start() {
        // Static fields keep their values between tests, so they are cleared before onCreate runs;
        // otherwise an earlier test's attribution could satisfy a later assertion.
        JavaFun.organic = null;
        JavaFun.appsflyerId = null;
        // This must come before getApplication, so that onCreate runs with INTERNET already
        // granted.
        InstrumentationRegistry.getInstrumentation().getUiAutomation()
                .grantRuntimePermission("com.a2game.pkrtp", Manifest.permission.INTERNET);
        app = (GameApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopAdjust() {
        // Adjust's default instance is a process-wide singleton, so it is stopped here; otherwise
        // the next test would see a running Adjust before its own onCreate.
        Adjust.getDefaultInstance().teardown();
    }

    /** Runs onCreate again with another manifest value, with neither SDK running. */
    private void restartWith(int adStatisticsType) {
        // Stopping Adjust and clearing the UID first means adjustConfig and appsflyerId are
        // non-null afterwards only if this onCreate started that SDK.
        Adjust.getDefaultInstance().teardown();
        JavaFun.appsflyerId = null;
        // This changes the package info that Robolectric serves, so the rerun onCreate sees the
        // new ad_statistics_type.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("ad_statistics_type", adStatisticsType);
        app.onCreate();
    }

    /** The config Adjust was started with, or null when Adjust is not running. */
    private static AdjustConfig adjustConfig() throws Exception {
        // activityHandler is a private field, and the tests rely on it being null whenever Adjust
        // is not running.
        Field handler = AdjustInstance.class.getDeclaredField("activityHandler");
        handler.setAccessible(true);
        IActivityHandler activityHandler = (IActivityHandler) handler.get(Adjust.getDefaultInstance());
        return activityHandler == null ? null : activityHandler.getAdjustConfig();
    }

    /** The conversion listener AppsFlyer was started with, kept in a public field of that type. */
    private static AppsFlyerConversionListener appsFlyerListener() throws Exception {
        // Fields are matched by exact type rather than by name; the first match wins, and null is
        // returned if none matches.
        for (Field field : AppsFlyerLib.getInstance().getClass().getFields()) {
            if (field.getType() == AppsFlyerConversionListener.class) {
                return (AppsFlyerConversionListener) field.get(AppsFlyerLib.getInstance());
            }
        }
        return null;
    }

    @Test
    public void manifestValuePicksTheSdk() throws Exception {
        // The manifest value 2 selects Adjust, so an Adjust config exists and no AppsFlyer UID is
        // stored.
        assertEquals(2, AppConfig.sdkVersion);
        assertNotNull(adjustConfig());
        assertNull(JavaFun.appsflyerId);

        restartWith(1);
        assertEquals(1, AppConfig.sdkVersion);
        assertNull(adjustConfig());
        assertNotNull(JavaFun.appsflyerId);

        // The value 0 selects neither SDK, so both checks come back empty.
        restartWith(0);
        assertEquals(0, AppConfig.sdkVersion);
        assertNull(adjustConfig());
        assertNull(JavaFun.appsflyerId);
    }

    @Test
    public void adjustRecordsTheSessionOfAResumedActivity() throws Exception {
        // setup drives the activity through create, start and resume, then pause, which gives
        // Adjust a session to record.
        Robolectric.buildActivity(Activity.class).setup().pause();
        File state = new File(app.getFilesDir(), "AdjustIoActivityState");
        File queue = new File(app.getFilesDir(), "AdjustIoPackageQueue");
        // Adjust writes on its own thread.
        for (int i = 0; i < 100 && !(state.exists() && queue.exists()); i++) {
            Thread.sleep(100);
        }
        assertTrue(state.exists());
        assertTrue(queue.exists());
    }

    @Test
    public void adjustAttributionReachesTheGame() throws Exception {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerName = "Facebook Installs";
        // The attribution listener is invoked directly, and the assertions follow at once, so its
        // effects must complete on this thread.
        adjustConfig().onAttributionChangedListener.onAttributionChanged(attribution);
        assertEquals("Facebook Installs", JavaFun.organic);
        // JSONObject.quote wraps the name in double quotes, which gives the exact JavaScript call
        // that the bridge logs.
        assertEquals("evalString callCocosAdjust(\"Facebook Installs\")",
                ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").get(0).msg);
    }

    @Test
    public void appsFlyerStartStoresItsUid() {
        restartWith(1);
        // The UID must be non-empty here, not just non-null as manifestValuePicksTheSdk checks.
        assertFalse(JavaFun.appsflyerId.isEmpty());
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(app), JavaFun.appsflyerId);
    }

    @Test
    public void appsFlyerConversionStoresAfStatus() throws Exception {
        restartWith(1);
        AppsFlyerConversionListener listener = appsFlyerListener();
        listener.onConversionDataSuccess(Map.of("af_status", "Non-organic"));
        assertEquals("Non-organic", JavaFun.organic);
        assertThrows(NullPointerException.class, () -> listener.onConversionDataSuccess(Map.of("media_source", "ads")));
    }
}
