/*
 * Saves the application Context statically at startup so code without one can call getContext; it
 * returns null before onCreate runs.
 */
package com.alsaza.veclib;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口：保存全局 Context，供数据库、声音和工具类使用。
 */
public class EasyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
