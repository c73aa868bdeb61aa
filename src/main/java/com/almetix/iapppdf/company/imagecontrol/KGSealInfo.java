package com.almetix.iapppdf.company.imagecontrol;

/**
 * 印章信息（位置、批次、图片、证书），用于生成印章信息 XML。
 */
public class KGSealInfo {
	private float left;
	private float top;
	private float right;
	private float bottom;
	private int pageno;
	private String batchID;
	private int width;
	private int height;
	private String pageID;
	private String baseInfo;
	private String icon;
	private String certContext;
	private String certMsg;

	public float getLeft() {
		return left;
	}

	public void setLeft(float left) {
		this.left = left;
	}

	public float getTop() {
		return top;
	}

	public void setTop(float top) {
		this.top = top;
	}

	public float getRight() {
		return right;
	}

	public void setRight(float right) {
		this.right = right;
	}

	public float getBottom() {
		return bottom;
	}

	public void setBottom(float bottom) {
		this.bottom = bottom;
	}

	public int getPageno() {
		return pageno;
	}

	public void setPageno(int pageno) {
		this.pageno = pageno;
	}

	public String getBatchID() {
		return batchID;
	}

	public void setBatchID(String batchID) {
		this.batchID = batchID;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getPageID() {
		return pageID;
	}

	public void setPageID(String pageID) {
		this.pageID = pageID;
	}

	public String getBaseInfo() {
		return baseInfo;
	}

	public void setBaseInfo(String baseInfo) {
		this.baseInfo = baseInfo;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCertContext() {
		return certContext;
	}

	public void setCertContext(String certContext) {
		this.certContext = certContext;
	}

	public String getCertMsg() {
		return certMsg;
	}

	public void setCertMsg(String certMsg) {
		this.certMsg = certMsg;
	}
}
