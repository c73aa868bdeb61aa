/*
 * Holds what is known about one signature field in a PDF: the field and signature handles,
 * certificate strings, a validity flag, the field's box on its page and a key serial. All state is
 * set and read through plain accessors, with no checks or defaults beyond the field initialisers.
 */
package com.almetix.pdfservice;

/**
 * 签名域信息
 */
public class KGSignature {
	// 签名域句柄
	private long fieldHandle;

	// 签名句柄
	private long signatureHandle;

	// 证书信息
	private String[] certInfo = null;

	/**
	 * Defaults to false until setVaild is called; the accessors keep the spelling setVaild and
	 * getVaild.
	 */
	private boolean valid;

	// 签名域在PDF上的X坐标
	private float posX;

	// 签名域在PDF上的Y坐标
	private float posY;

	// 签名域宽度
	private float boxWidth;

	// 签名域高度
	private float boxHeight;

	// 签名域所在页码
	private int pageNo;

	// 签名ID
	private String keySN;

	/*
	 * 设置签名域句柄
	 */
	public void setFieldHandle(long fieldHandle) {
		this.fieldHandle = fieldHandle;
	}
	
	/*
	 * 返回签名域句柄
	 */
	public long getFieldHandle() {
		return this.fieldHandle;
	}

	/*
	 * 设置签名句柄
	 */
	public void setSignatureHandle(long signatureHandle) {
		this.signatureHandle = signatureHandle;
	}

	/*
	 * 返回签名句柄
	 */
	public long getSignatureHandle() {
		return this.signatureHandle;
	}
	
	/*
	 * 设置证书信息
	 */
	public void setCertInfo(String[] certInfo) {
		// Stores the caller's array reference itself, so later changes to that array show through
		// getCertInfo.
		this.certInfo = certInfo;
	}

	/*
	 * 返回证书信息
	 */
	public String[] getCertInfo() {
		// Returns null when no certificate info has been set, because certInfo starts as null.
		return this.certInfo;
	}

	
	/*
	 * 设置签名有效状态
	 */
	public void setVaild(boolean valid) {
		this.valid = valid;
	}

	/*
	 * 返回签名有效状态
	 */
	public boolean getVaild() {
		return this.valid;
	}
    
	
	/*
	 * 返回签名域X坐标
	 */
	public float getX() {
		return this.posX;
	}

	/*
	 * 设置签名域X坐标
	 */
	public void setX(float x) {
		this.posX = x;
	}

	/*
	 * 返回签名域Y坐标
	 */
	public float getY() {
		return this.posY;
	}

	/*
	 * 设置签名域Y坐标
	 */
	public void setY(float y) {
		this.posY = y;
	}

	/*
	 * 返回签名域宽度
	 */
	public float getWidth() {
		return this.boxWidth;
	}

	/*
	 * 设置签名域宽度
	 */
	public void setWidth(float width) {
		this.boxWidth = width;
	}

	/*
	 * 返回签名域高度
	 */
	public float getHeight() {
		return this.boxHeight;
	}

	/*
	 * 设置签名域高度
	 */
	public void setHeight(float height) {
		this.boxHeight = height;
	}

	/*
	 * 返回签名域所在页码
	 */
	public int getPageNo() {
		return this.pageNo;
	}

	/*
	 * 设置签名域所在页码
	 */
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
	
	/*
	 * 设置签名ID
	 */
	public void setKeySN(String keysn) {
		this.keySN = keysn;
	}

	/*
	 * 返回签名ID
	 */
	public String getKeySN() {
		return this.keySN;
	}

}
