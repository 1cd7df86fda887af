/*
 * Shows a short toast from a string resource id or from literal text, both through Toast.makeText
 * with LENGTH_SHORT.
 */
package cn.elreza.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts.
 */
public final class ToastHelper {

    public static void showMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
