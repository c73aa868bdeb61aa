/*
 * Runs app-wide startup when the application is created: it runs the initializer, publishes the
 * instance through two static getters, then reads three integer flags from the config.xml asset to
 * decide whether to install the crash handler, set up the database and start the service manager.
 * When reading a flag fails with a config error, the matching step runs anyway, so an unreadable
 * flag turns its feature on.
 */
package com.tormerix.base.application;

import android.app.Application;

import com.tormerix.services.ServiceManager;
import com.renletro.config.XmlConfigReader;
import com.renletro.crash.CrashHandler;
import com.renletro.database.DatabaseManager;
import com.renletro.exception.ConfigException;
import com.renletro.init.AppInitializer;
import com.renletro.log.Logger;

public class BaseApplication extends Application {
	/**
	 * Stays null until onCreate assigns it, and both getters return this same field.
	 */
	private static BaseApplication instance = null;

	public static BaseApplication getApp(){
		return instance;
	}

	public static BaseApplication getInstance(){
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppInitializer.init(this);
		// Assigned only after AppInitializer.init returns, so code run inside that call sees
		// getApp() and getInstance() return null.
		instance = this;
		
		try {
			Logger.logInfo(getClass(), "debug标志为 " + new XmlConfigReader().readIntFromAsset(getApplicationContext(), "config.xml", "debug"));
			// The crash handler is installed only when debug is exactly 0; any other value such as
			// 1 leaves it off.
			if (new XmlConfigReader().readIntFromAsset(getApplicationContext(), "config.xml", "debug") == 0) {
				//初始化全局异常中断器
				CrashHandler.getInstance().init(getApplicationContext());
			}
		} catch (ConfigException e2) {
			e2.printStackTrace();
			//初始化全局异常中断器
			CrashHandler.getInstance().init(getApplicationContext());
		}
		
		try {
			Logger.logInfo(getClass(), "initDataBase标志为 " + new XmlConfigReader().readIntFromAsset(getApplicationContext(), "config.xml", "initDataBase"));
			// The database is set up only when the flag equals exactly 1; 0 or any other value
			// skips it.
			if (new XmlConfigReader().readIntFromAsset(getApplicationContext(), "config.xml", "initDataBase") == 1) {
				//初始化数据库
				DatabaseManager.getInstance().init(getApplicationContext());
			}
		} catch (ConfigException e1) {
			e1.printStackTrace();
			//初始化数据库
			DatabaseManager.getInstance().init(getApplicationContext());
		}
		
		try {
			Logger.logInfo(getClass(), "initServiceManager标志为 " + new XmlConfigReader().readIntFromAsset(getApplicationContext(), "config.xml", "initServiceManager"));
			if (new XmlConfigReader().readIntFromAsset(getApplicationContext(), "config.xml", "initServiceManager") == 1) {
				//初始化Service
				ServiceManager.getInstence().init(getApplicationContext());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			// The outer catch takes any Exception, including one thrown by init itself, so init
			// may run a second time; a second failure is only printed.
			try {
				//初始化Service
				ServiceManager.getInstence().init(getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
