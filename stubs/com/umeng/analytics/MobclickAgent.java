/*
 * Stand-in for Umeng's analytics SDK, which no registry serves and whose servers can't be reached
 * here. It only logs the calls that MainActivity makes.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    public static void onResume(Context context) {
        Log.d("MobclickAgent", "onResume");
    }

    public static void onPause(Context context) {
        Log.d("MobclickAgent", "onPause");
    }
}
