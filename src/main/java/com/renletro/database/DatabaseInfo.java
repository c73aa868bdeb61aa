/*
 * Plain holder for the parsed schema. DataBaseConfig.readDatabaseTables fills it from
 * TableHandler; DataBaseHelper reads the name, version and table list from it.
 */
package com.renletro.database;

import java.util.List;

/**
 * 数据库结构信息
 *
 */
public class DatabaseInfo{
	private String name;
	private int version;
	private String defaultTable;
	/**
	 * The list is the same one TableHandler built, not a copy.
	 */
	private List<TableInfo> tables = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setTables(List<TableInfo> tables) {
		this.tables = tables;
	}

	public int getVersion() {
		return version;
	}

	public void setDefaultTable(String defaultTable) {
		this.defaultTable = defaultTable;
	}

	public List<TableInfo> getTables() {
		return tables;
	}
}
