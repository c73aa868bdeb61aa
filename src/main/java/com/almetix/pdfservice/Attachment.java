/*
 * Plain data holder describing one file attached to a PDF: its key, description, MIME type, dates,
 * checksum, file name, save path and several integer locators and sizes. It only stores and
 * returns values through getters and setters, with no validation, parcelling or derived state.
 */
package com.almetix.pdfservice;

/**
 * 附件信息
 */
public class Attachment {
	private String key;       // fileKey
	private String desc;      // 文件描述信息
	/**
	 * Holds a MIME type string such as image/jpeg or text/plain, exposed through getMIME and
	 * setMIME.
	 */
	private String mime;      // 附件的MIME信息(image/gif,image/jpeg,text/html,text/plain,...)
	private String createDate; // 附件生成、创建时间
	private String modDate; // 修改时间
	private String checkSum; // 附件数据CheckSum校验和
	private String fileSpec; // 附加文件名
	private String filePath; // 保存路径
	/**
	 * Index and position are separate ints, and no relation between them is enforced here.
	 */
	private int index; //附件索引
	private int position; // 位置
	/**
	 * The original and compressed sizes are set independently; nothing here keeps them consistent
	 * or computes a ratio.
	 */
	private int orgSize; // 原始尺寸
	private int compressSize; // 经过压缩后尺寸
	private int pageNum; // 附加文件所在页面号
	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getMIME() {
		return mime;
	}
	public void setMIME(String mime) {
		this.mime = mime;
	}
	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getModDate() {
		return modDate;
	}

	public void setModDate(String modDate) {
		this.modDate = modDate;
	}
	public String getCheckSum() {
		return checkSum;
	}
	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}
	public String getFileSpec() {
		return fileSpec;
	}
	public void setFileSpec(String filespec) {
		this.fileSpec = filespec;
	}
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int pos) {
		this.position = pos;
	}
	
	public int getOrgSize() {
		return orgSize;
	}

	public void setOrgSize(int size) {
		this.orgSize = size;
	}
	
	public int getCompressSize() {
		return compressSize;
	}

	public void setCompressSize(int size) {
		this.compressSize = size;
	}
	public int getPageNum() {
		return pageNum;
	}
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}

	
}
