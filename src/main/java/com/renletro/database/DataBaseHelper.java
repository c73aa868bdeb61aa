/*
 * SQLiteOpenHelper that builds the database from a DatabaseInfo schema. On a fresh database,
 * onCreate creates every table and records their names through DataBaseConfig. On a version
 * increase, onUpgrade compares the recorded names with the new schema. It drops removed tables and
 * creates added ones. It rebuilds kept tables by renaming each to name_temp, recreating it,
 * copying the columns both versions share, and dropping the copy. Only the three-argument
 * constructor sets dbInfo, dbConfig and tables, which onCreate and onUpgrade read.
 */
package com.renletro.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.renletro.exception.AppException;

/**
 * 数据库帮助类：数据库创建升级，表的创建删除升级
 *
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	//数据库信息
	private DatabaseInfo dbInfo = null;
	//数据库配置信息
	private DataBaseConfig dbConfig = null;
	//表结构列表
	private List<TableInfo> tables = null;

	public DataBaseHelper(Context context, DatabaseInfo dbInfo, DataBaseConfig dbConfig) {
		// The name and version are passed to SQLiteOpenHelper, which compares the version with the
		// database's stored version to choose between onCreate and onUpgrade.
		this(context, dbInfo.getName(), null,  dbInfo.getVersion());
		this.dbInfo = dbInfo;
		this.dbConfig = dbConfig;
		this.tables = dbInfo.getTables();
	}

	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
        Log.e("DataBaseHelper", "实例化数据库:"+"name = "+name+" version = "+version);  
	}


	/**
	 * 创建表
	 * @param db 数据库
	 * @param tableInfo 表结构
	 * @throws AppException
	 */
	private void createTable(SQLiteDatabase db, TableInfo tableInfo) throws AppException {
		Log.d("DataBaseHelper", "createTable");

		//创建表SQL语句
		StringBuilder sql = new StringBuilder("create table if not exists ");
		String tableName = tableInfo.getName();
		Log.d("DataBaseHelper", "tableName = "+tableName);
		Log.d("DataBaseHelper", "primaryKey = "+tableInfo.getPrimaryKey());
		List<TableInfo.FieldInfo> fields = tableInfo.getFields();

		sql.append(tableName);
		sql.append("(");

		// The first field always becomes "integer primary key autoincrement" and the rest become
		// TEXT; the primaryKey attribute is only logged. For example, fields id, name, age give
		// "create table if not exists user(id integer primary key autoincrement,name TEXT,age
		// TEXT)".
		for (int i=0; i<fields.size(); i++) {
			if (i == 0) {
				sql.append(fields.get(i).fieldName+" integer primary key autoincrement"+(fields.size() == 1 ? ")" : ","));
			}else {
				if (i == fields.size() - 1) {
					sql.append(fields.get(i).fieldName+" TEXT)");
				}
				else {
					sql.append(fields.get(i).fieldName+" TEXT,");
				}
			}
		}

		Log.d("DataBaseHelper", ""+sql.toString());

		// Because of "if not exists", an existing table with the same name is left unchanged.
		db.execSQL(sql.toString());
	}

	/**
	 * 删除表
	 * @param db 数据库
	 * @param tableName 表名
	 * @throws AppException
	 */
	public void dropTable(SQLiteDatabase db, String tableName) throws AppException {
		String sql = "drop table if exists "+tableName;
		db.execSQL(sql);
	}

	@Override
	public void onCreate(SQLiteDatabase db) throws AppException {
		Log.d("DataBaseHelper", "onCreate");
		// With no tables parsed, nothing is created and no names are saved.
		if (dbInfo.getTables() != null) {
			for (TableInfo tableInfo : dbInfo.getTables()) {
				Log.d("DataBaseHelper", "createTable....");
				createTable(db, tableInfo);
			}

			//保存表结构信息
			dbConfig.saveTables(tables);
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		Log.d("DataBaseHelper", "onOpen");
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) throws AppException {
		
		Log.d("DataBaseHelper", "onUpgrade");
		Log.d("DataBaseHelper", "old version = "+oldVersion+" new version = "+newVersion);

		//数据库迁移列表
		List<TableInfo> tableTransferList = new ArrayList<TableInfo>();
		//保存的老的表结构
		List<String> oldDatabaseStruct = dbConfig.getTableNames();
		//新的表结构中的表名称
		List<String> newDatabaseTableNames = new ArrayList<String>();

		for (int i=0; i<tables.size(); i++) {
			newDatabaseTableNames.add(tables.get(i).getName());
		}

		Log.d("DataBaseHelper", "比对新老数据库结构...");
		//获得新数据库列表与老数据库列表的比较；新增表创建，不在新数据库中的表删除，老数据库与新数据库都有的表需导入

		if (oldDatabaseStruct.size() != 0) {

			for (int i=0; i<oldDatabaseStruct.size(); i++) {
				Log.d("DataBaseHelper", "老数据库名称 = "+oldDatabaseStruct.get(i));
				if (!newDatabaseTableNames.contains(oldDatabaseStruct.get(i))) {
					//老数据库中某些表在新数据库不存在，删除
					Log.d("DataBaseHelper", "新数据库不包含此老数据库，删除");
					dropTable(db, oldDatabaseStruct.get(i));
				}else {	//老数据库中有新数据库的表，需要迁移数据
					// Maps the old name to the new TableInfo with the same name, so the migration
					// uses the new column layout.
					tableTransferList.add(tables.get(newDatabaseTableNames.indexOf(oldDatabaseStruct.get(i))));
				}
			}
		}

		for (TableInfo tableInfo : tables) {
			Log.d("DataBaseHelper", "新数据库名称 = "+tableInfo.getName());
			// Only tables absent from the old schema are created here; kept tables are recreated
			// during migration.
			if (!oldDatabaseStruct.contains(tableInfo.getName())) {
				//新数据库中的表，老数据库中不存在，创建
				Log.d("DataBaseHelper", "老数据库不包含此新数据库，创建");
				createTable(db, tableInfo);
			}
		}

		//需要迁移数据库的表，进行数据库迁移；找到新老数据库的相同字段，在新的数据库中放置原始数据
		for (TableInfo temp : tableTransferList) {

			// Each migrated table gets its own transaction, nested inside the one SQLiteOpenHelper
			// holds around onUpgrade.
			db.beginTransaction();
			String tableName = temp.getName();
			// The query is used only to read the old table's column names.
			Cursor oldCursor = db.rawQuery("select * from "+tableName, null);
			List<String> oldFields = new ArrayList<String>();
			//获取原表字段名
			String[] oldFiledsStr = oldCursor.getColumnNames();
			for (String filed : oldFiledsStr) {
				oldFields.add(filed);
			}

			//修改表名称
			db.execSQL("alter table "+tableName+" rename to "+tableName+"_temp");
			//创建新表
			createTable(db, temp);

			// After the rename, createTable really creates the new table, because the original
			// name is free again.
			List<String> newTableField = temp.getFieldNames();
			String insertDataSQL = "insert into ";
			StringBuilder columns = new StringBuilder(insertDataSQL+tableName+" select ");
			int commonFieldNum = 0;
			// Builds the insert-select in the new column order, using '' for columns the old table
			// lacked. For example, old columns id, name and new id, name, email give "insert into
			// user select id, name, '' from user_temp".
			for (String field : newTableField) {
				if (oldFields.contains(field)) {
					columns.append(field+", ");
					commonFieldNum++;
				}else {
					columns.append("'', ");
				}
			}

			String sql = columns.toString();
			//去掉最后一个之间，然后添加 "from tableName_temp"
			sql = sql.substring(0, sql.length()-2)+" from "+tableName+"_temp";

			Log.d("DataBaseHelper", "数据库迁移 sql = "+sql);

			//新老表字段相同，原数据库老字段复制到新字段中，新字段列表中不包含老字段的，填空
			db.execSQL(sql);
			//删除表tableName_temp
			dropTable(db, tableName+"_temp");

			// The table's rebuild is committed only when setTransactionSuccessful runs before
			// endTransaction.
			db.setTransactionSuccessful();
			db.endTransaction();
		}

		// Records the new table names so the next upgrade compares against this schema.
		dbConfig.saveTables(tables);
	}

}
