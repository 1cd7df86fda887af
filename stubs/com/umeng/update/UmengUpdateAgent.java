/*
 * Stand-in for Umeng's update SDK, which no registry serves and whose servers can't be reached
 * here. It finds no update.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    public static void update(Context context) {
        Log.d("UmengUpdateAgent", "update: no update found");
    }
}
