package com.cymefen.warsh;

import android.app.Application;
import android.content.Context;

/**
 * The manifest's Application; hands out the application context to code without one, such as
 * app/Var.
 */
public class CymeFenApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return sContext;
    }
}
