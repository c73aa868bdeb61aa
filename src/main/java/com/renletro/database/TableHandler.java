/*
 * SAX handler that builds the table list while database.xml is parsed. A Database element sets the
 * name, version and default table. Each table element starts a TableInfo, each field element
 * inside it adds a column in document order, and the closing table tag appends the finished
 * TableInfo. field elements must appear inside a table element, since they are added to
 * currentTable.
 */
package com.renletro.database;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 读取表信息
 *
 */
public class TableHandler extends DefaultHandler {

	private List<TableInfo> tables;
	private TableInfo currentTable;
	private String dbName = "";
	/**
	 * These defaults remain if the document has no Database element.
	 */
	private int version = 1;
	private String defaultTable = "";

	public List<TableInfo> getTables() {
		return tables;
	}

	public String getDbName() {
		return dbName;
	}

	public int getVersion() {
		return version;
	}

	public String getDefaultTable() {
		return defaultTable;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("table".equals(qName)) {
			// The table is added only when its closing tag is reached, after all its fields.
			tables.add(currentTable);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		// The list exists only once parsing has started, so getTables returns null before then.
		tables = new ArrayList<TableInfo>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if ("Database".equals(qName)) {
			dbName = attributes.getValue("name");
			// A missing or non-numeric version attribute throws NumberFormatException out of the
			// parse.
			version = Integer.parseInt(attributes.getValue("version"));
			defaultTable = attributes.getValue("defaultTable");
			Log.d("TableHandler", "mDatabaseName = "+dbName);
		} else if ("table".equals(qName)) {
			// If the name attribute is absent, the table name is null.
			currentTable = new TableInfo(attributes.getValue("name"));
			Log.d("TableHandler", "table name = "+attributes.getValue("name"));
			String primaryKey = attributes.getValue("primaryKey");
			currentTable.setPrimaryKey(primaryKey);
			Log.d("TableHandler", "table primarykey = "+primaryKey);
		} else if ("field".equals(qName)) {
			try {
				String f = attributes.getValue("name");	
				Log.d("TableHandler", "filed = "+f);
				currentTable.addField(f);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
}
