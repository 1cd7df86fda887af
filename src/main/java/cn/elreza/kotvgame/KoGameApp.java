/*
 * Application subclass that holds a class logger; its onCreate only runs the default startup.
 */
package cn.elreza.kotvgame;

import android.app.Application;

import cn.elreza.common.log.Logger;

public class KoGameApp extends Application {

    private static final Logger logger = Logger.getLogger(KoGameApp.class);

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
