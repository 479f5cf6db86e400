package com.rummy;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class JavaFun {
    /**
     * Attribution of the install: Adjust's tracker name or AppsFlyer's af_status.
     */
    public static String organic;
    public static String appsflyerId;

    /**
     * Hands Adjust's tracker name to the game's JavaScript function callCocosAdjust; call it on the GL thread.
     */
    public static void JA_callCocosAdjust(String trackerName) {
        // JSONObject.quote turns the name into a quoted, escaped string literal, so quotes in it
        // cannot break the call.
        Cocos2dxJavascriptJavaBridge.evalString("callCocosAdjust(" + JSONObject.quote(trackerName) + ")");
    }
}
