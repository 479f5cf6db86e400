/*
 * Picks at most one install-attribution SDK at process start from an integer in the app's manifest
 * meta-data: 1 starts AppsFlyer, 2 starts Adjust, and any other value starts neither. Both init
 * paths read a key from a string resource and do nothing but log when it is empty. Results go into
 * static fields: AppConfig.sdkVersion holds the chosen type, and JavaFun.organic holds the
 * attribution label from whichever SDK ran. The Adjust path also pushes its label into the Cocos
 * game and needs activity lifecycle callbacks to report sessions.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.a2game.pkrtp.R;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.rummy.AppConfig;
import com.rummy.JavaFun;

import java.util.Map;
import java.util.Objects;

import org.cocos2dx.lib.Cocos2dxHelper;

public class GameApplication extends Application {
    /**
     * Log tag used by every log call in this class and in its anonymous listeners.
     */
    public String Tag ="GameApplication";
    /**
     * 初始化Adjust
     */
    public void initAdjust() {
        // An empty or missing token skips all Adjust setup, so no config, listeners or lifecycle
        // callbacks are registered.
        String appToken = getString(R.string.adjust_app_token);
        if (!TextUtils.isEmpty(appToken)) {
            Log.i(Tag, "adjust 事件初始化》参数>" + appToken);
            // Reports to the production environment while logging at verbose level.
            AdjustConfig config = new AdjustConfig(this, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
            config.setLogLevel(LogLevel.VERBOSE);
            // A zero delay starts Adjust at once, and sending in background lets queued tracking
            // go out while no activity is in the foreground.
            config.setDelayStart(0.0);
            config.setSendInBackground(true);
            //  记录归因回调的结果
            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(final AdjustAttribution attribution) {
                    Log.i(Tag, "Adjust>" + attribution.toString());
                    Log.i(Tag, "Adjust trackName>" + attribution.trackerName);
                    // The tracker name is stored first so Java code can read it right away, then
                    // handed to the game through a Runnable queued on the Cocos GL thread, where
                    // engine-side calls are made.
                    JavaFun.organic = attribution.trackerName;
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            JavaFun.JA_callCocosAdjust(attribution.trackerName);
                        }
                    });
                }
            });
            // The four tracking listeners below have empty bodies, so event and session results
            // are not acted on.
            config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
                @Override
                public void onFinishedEventTrackingSucceeded(AdjustEventSuccess adjustEventSuccess) {
                    //打点成功的回调
                }
            });

            config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
                @Override
                public void onFinishedEventTrackingFailed(AdjustEventFailure adjustEventFailure) {
                    //打点失败的回调
                }
            });

            config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
                @Override
                public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess adjustSessionSuccess) {
                    //SESSION打点成功的回调
                }
            });

            config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
                @Override
                public void onFinishedSessionTrackingFailed(AdjustSessionFailure adjustSessionFailure) {
                    //SESSION打点失败的回调
                }
            });

            config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
                @Override
                public boolean launchReceivedDeeplink(Uri deeplink) {
                    // 总是打开收到的 DeepLink
                    return true;
                }
            });
            // Without these callbacks Adjust gets no onResume or onPause calls, so foreground
            // sessions would not be reported.
            registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
            Adjust.onCreate(config);
        } else {
            Log.i(Tag, "adjust token 为 null");
        }
    }

    /**
     * 初始化af 统计
     */
    public void initAppsFlyer() {
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                // Logs every key-value pair of the conversion data.
                for (String attrName : data.keySet()) {
                    Log.d(Tag, "appsFlyer>attribute: " + attrName + " = " + data.get(attrName));
                }
                // Replaces organic with the text of the af_status entry; if that entry is missing
                // or null, requireNonNull throws a NullPointerException here. Both branches of the
                // check below are empty.
                JavaFun.organic = Objects.requireNonNull(data.get("af_status")).toString();
                if(JavaFun.organic.equals("Organic")){
                }else{
                }

            }

            @Override
            public void onConversionDataFail(String error) {
                Log.d(Tag, "appsflyer>error getting conversion data: " + error);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                // Only logs the attribution data; unlike conversion data it does not change
                // organic.
                for (String attrName: attributionData.keySet()) {
                    Log.d(Tag, "appsFlyer>attribute: " + attrName +" = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(Tag, "appsFlyer>error onAttributionFailure : " +  errorMessage);
            }
        };
        // An empty dev key skips init and start, and appsflyerId keeps whatever value it had
        // before.
        String appsFlyerKey = getString(R.string.af_dev_key);
        if (!TextUtils.isEmpty(appsFlyerKey)) {
            Log.i(Tag, "af 事件初始化》参数>");
            // The listener is passed to init before start begins tracking; the UID is read after
            // start and kept in JavaFun.appsflyerId.
            AppsFlyerLib.getInstance().init(appsFlyerKey, conversionDataListener, this);
            AppsFlyerLib.getInstance().start(this);
            JavaFun.appsflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(this);
        } else {
            Log.i(Tag, "af 参数为空不初始化");
        }
    }

    /**
     * 活动生命周期回调
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Only pause and resume are forwarded; because the callbacks fire for every activity,
         * Adjust sees each move between foreground and background.
         */
        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }
    /**
     * 自定义application 初始化渠道api
     */
    @Override
    public void onCreate() {
        // The base Application setup runs before any SDK is started.
        super.onCreate();
        // 使用本地变量存储sdkVersion
        int sdk_version;
        // Reads this package's own meta-data. Bundle.getInt returns 0 when the key is absent,
        // which leads to the default branch below.
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            sdk_version = bundle.getInt("ad_statistics_type");
            // Stores the type in a static field so other code can check which SDK was chosen.
            AppConfig.sdkVersion = sdk_version;
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException for the app's own package is rethrown unchecked, which stops
            // the app from starting.
            throw new RuntimeException(e);
        }
        // For example, a meta-data value of 2 logs and calls initAdjust, while 0 (the key is
        // absent) or 3 only logs that no SDK is set up.
        switch (sdk_version){
            case 1://af统计
                Log.i(Tag,"af 事件上报初始化");
                initAppsFlyer();
                break;
            case 2://adjust 统计
                Log.i(Tag,"adjust 事件上报初始化");
                initAdjust();
                break;
            default:// 不进行广告统计sdk初始化
                Log.i(Tag,"获取广告统计类型未定义,不进行广告统计sdk初始化");
                break;
        }

    }
}
