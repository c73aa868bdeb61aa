/*
 * Serializable description of one table: its name, its primaryKey attribute and an ordered list of
 * fields. The order of addField calls is the column order that DataBaseHelper uses when creating
 * and migrating the table.
 */
package com.renletro.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 单个表信息
 *
 */
public class TableInfo implements Serializable {
	private String name;
	private String primaryKey;
	/**
	 * Created with the object, so it is never null. Duplicate names are kept as separate entries.
	 */
	private List<FieldInfo> fields = new ArrayList<FieldInfo>();
	public static class FieldInfo implements Serializable {
		String fieldName;
	}

	public TableInfo(String tabName) {
		this.name = tabName;
	}

	public String getName() {
		return name;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void addField(String name) {
		FieldInfo fieldInfo = new FieldInfo();
		fieldInfo.fieldName = name;
		fields.add(fieldInfo);
	}

	public List<FieldInfo> getFields() {
		return fields;
	}

	//获取定义表中所有字段的名称
	public List<String> getFieldNames() {
		// Returns a new list of the names in field order, so changing it does not affect the
		// table's fields.
		List<String> fieldNames = new ArrayList<String>();
		for (int i=0; i<fields.size(); i++) {
			fieldNames.add(fields.get(i).fieldName);
		}
		return fieldNames;
	}
}
