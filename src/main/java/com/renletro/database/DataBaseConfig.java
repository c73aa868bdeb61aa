/*
 * Keeps two kinds of database schema data. The names of the tables last created are stored in the
 * private preferences file "tables_info", as a count under "tables_num" plus one key per table,
 * "tables_0" to "tables_{n-1}". The full schema description is parsed from assets/database.xml
 * with TableHandler into a DatabaseInfo. DataBaseHelper calls saveTables after creating or
 * upgrading, and getTableNames during an upgrade, to compare old and new table sets.
 */
package com.renletro.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.renletro.exception.AppException;
import com.renletro.language.LanguageUtils;

/**
 * 数据库配置
 *
 */
public class DataBaseConfig {
	private Context context = null;
	private SharedPreferences sp = null;
	private SharedPreferences.Editor editor = null;

	public DataBaseConfig(Context context) {
		this.context = context;
		sp = this.context.getSharedPreferences("tables_info", Context.MODE_PRIVATE);
		// The single editor is created once and reused by every saveTables call.
		editor = sp.edit();
	}

	//获取老数据库中所有表的名称
	public List<String> getTableNames() throws AppException {

		List<String> result = new ArrayList<String>();

		// With no count stored yet, as before anything has been saved, this is 0 and the result is
		// an empty list.
		int number = sp.getInt("tables_num", 0);

		for (int i = 0; i < number; i++) {
			// Names come back in the index order they were saved in. An index with no stored key
			// yields "unknow".
			result.add(sp.getString("tables_"+i, "unknow"));
		}

		return result;
	}

	//将老数据库的表结构保存
	public void saveTables(List<TableInfo> tables) throws AppException {
		Log.d("DataBaseConfig", "保存老数据库结构");
		// A null or empty list writes nothing, so the previously saved names stay. If the list
		// shrinks from 3 to 2, "tables_2" remains but is never read, because the count becomes 2.
		if(tables != null && tables.size() > 0) {
			Log.d("DataBaseConfig", "保存老数据库结构");
			editor.putInt("tables_num", tables.size());
			for (int i = 0; i < tables.size(); i++) {
				editor.putString("tables_"+i, tables.get(i).getName());
			}
		}
		// commit writes synchronously, so the names are stored before this method returns.
		editor.commit();
	}

	public DatabaseInfo readDatabaseTables() throws AppException {
		Log.d("DataBaseConfig", "readDatabaseTable");
		DatabaseInfo dbInfo = new DatabaseInfo();
		try {
			InputStream inputStream = context.getResources().getAssets().open("database.xml");

			//创建SAX解析器
			TableHandler tHandler = new TableHandler();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			xmlReader.setContentHandler(tHandler);
			String encoding = "UTF-8";
			// The whole file is parsed here; TableHandler collects the database attributes and
			// tables as SAX events arrive.
			xmlReader.parse(new InputSource(new InputStreamReader(inputStream, encoding)));

			//获取表列表
			dbInfo.setName(tHandler.getDbName());
			dbInfo.setVersion(tHandler.getVersion());
			dbInfo.setDefaultTable(tHandler.getDefaultTable());
			dbInfo.setTables(tHandler.getTables());

			inputStream.close();
			inputStream = null;
			return dbInfo;
		} catch (Exception e) {
			e.printStackTrace();
			// A missing asset, malformed XML or a non-numeric version all end up here. The cause
			// is only printed, and a localized AppException is thrown in its place.
			throw new AppException(LanguageUtils.getInstance().localize("读取数据库tables出错", "Error reading database tables"));
		}
	}	
}
