/*
 * A SAX handler that copies the text of known registration tags into fields, which are read
 * through the getters after parsing. It tracks the current element name and the latest pc text.
 * pt, ed and ssn are kept only while that pc equals rpc (ignoring case), and ext only while pc is
 * "1". csn and v5 are always kept. A pc must therefore come before its own fields in document
 * order, and later matches overwrite earlier ones.
 */
package com.almetix.commonrequestauthority;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A specialization of the DefaultHandler for the Android platform.
 * <p>
 * Only the methods relevant to the purpose of this application are overridden.
 */
public class SAXXMLParser extends DefaultHandler {

	// 标签的内容
	String companySn;
	String licType;
	String expireDate;
	String offLineId;
	String extContent;
	String v5Auth;

	// 临时存放标签
	String currentTag;
	/**
	 * Null until the first pc element is read. Each new pc replaces it, which switches the filter
	 * for the fields that follow.
	 */
	String productCode;

	// 要匹配的产品识别码
	String rpc;

	public SAXXMLParser(String rpc) {
		this.rpc = rpc;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		// Only the innermost open element counts, since each start replaces the name.
		currentTag = qName;
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		super.endElement(namespaceURI, localName, qName);
		// Clearing the name keeps whitespace text between elements from being stored under the
		// last tag.
		currentTag = "";

	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// Each call assigns rather than appends, so a field holds the text from the latest call
		// for its element.
		String content = new String(ch, start, length);
		if (AppRegister.DEBUG)
			Log.v("AppRegister", "tagName:" + currentTag + ", tempPc:" + productCode + ", content:" + content);

		if (currentTag.equalsIgnoreCase("csn")) {
			// 公司唯一识别子码
			companySn = content;
		} else if (currentTag.equalsIgnoreCase("pc")) {
			// 产品识别码
			productCode = content;
		} else if (currentTag.equalsIgnoreCase("pt")) {
			// 产品授权类型: 0为永久授权; 1为按日期授权; 2为到期不可用
			if (productCode.equalsIgnoreCase(rpc))
				licType = content;
		} else if (currentTag.equalsIgnoreCase("ed")) {
			// 产品授权过期日期
			if (productCode.equalsIgnoreCase(rpc))
				expireDate = content;
		} else if (currentTag.equalsIgnoreCase("ssn")) {
			// 客户端被机器 code 绑定的用户 key
			if (productCode.equalsIgnoreCase(rpc))
				offLineId = content;
		} else if (currentTag.equalsIgnoreCase("ext")) {
			// 局域网授权服务扩展信息
			if (productCode.equalsIgnoreCase("1"))
				extContent = content;
		} else if (currentTag.equalsIgnoreCase("v5")) {
			// V5柔性授权
			v5Auth = content;
		}
	}

	public String getCompanySn() {
		return companySn;
	}

	public String getLicType() {
		return licType;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public String getOffLineId() {
		return offLineId;
	}

	public String getExtContent() {
		return extContent;
	}

	public String getV5Auth() {
		return v5Auth;
	}
}
