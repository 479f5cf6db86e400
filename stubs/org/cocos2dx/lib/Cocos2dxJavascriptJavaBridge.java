// Stand-in for the Cocos2d-x engine's Java-to-JavaScript bridge, which no registry serves: there is
// no JavaScript engine here, so evalString logs the script it is handed.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String value) {
        // Only logs, unlike Cocos2d-x, which evaluates the script.
        Log.i("Cocos2dxJavascriptJavaBridge", "evalString " + value);
        return 0;
    }
}
