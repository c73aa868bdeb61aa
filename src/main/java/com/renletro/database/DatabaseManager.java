/*
 * Lazily created singleton that sets up the app database. init reads the schema from assets,
 * builds a DataBaseHelper and opens the writable database.
 */
package com.renletro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renletro.exception.AppException;

/**
 * 数据库管理类：数据库的初始化
 *
 */
public class DatabaseManager {
	public static DatabaseManager instance = null;

	private DataBaseHelper dbHelper;					//数据库帮助类
	private SQLiteDatabase database;					//数据库
	private DatabaseInfo tableInfo = null;				//数据库信息
	private DataBaseConfig config = null;
	private boolean initialized = false;

	public static DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		return instance;
	}

	private void loadDatabaseInfo() throws AppException {
		// config must be assigned first, as init does.
		tableInfo = config.readDatabaseTables();
	}

	//初始化
	public void init(Context context) throws AppException {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		config = new DataBaseConfig(context);
		loadDatabaseInfo();
		dbHelper = new DataBaseHelper(context, tableInfo, config);
		// Opening the database is what makes SQLiteOpenHelper run onCreate or onUpgrade, so schema
		// and migration errors surface from this call.
		database = dbHelper.getWritableDatabase();
		initialized = true;
	}


}
