package com.jalnovia.immapp;

import android.app.Application;
import android.content.Context;

import com.jalnovia.immapp.appcrash.ExceptionCrashHandler;

public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ExceptionCrashHandler.getInstance().init(context);
    }

    public static Context getContext() {
        return context;
    }
}
