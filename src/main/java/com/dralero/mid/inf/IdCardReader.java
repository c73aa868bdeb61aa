/*
 * Declares an identity card reader with open, close and a search that returns an IdCardInfo, a
 * mutable holder for the card's text fields and photo. IdCardInfo does no parsing or validation
 * itself: a reader implementation fills it through the setters, and callers read it through the
 * getters.
 */
package com.dralero.mid.inf;

import android.graphics.Bitmap;

import com.dralero.mid.exception.DraleroApiException;

/**
 * 身份证阅读器接口
 *
 */
public interface IdCardReader {
	/**
	 * 开启身份证读头设备
	 *
	 * @throws Exception
	 */
	public void open() throws Exception;

	/**
	 * 关闭身份证读头设备
	 *
	 * @throws Exception
	 */
	public void close() throws Exception;

	/**
	 * 寻找并读取一张身份证上的文字信息和图片
	 *
	 * @param timeout
	 *            仅当timeout大于0时有效
	 * @return
	 * @throws Exception
	 */
	public IdCardInfo searchIdCard(int timeout) throws DraleroApiException.SocketReadCancelException, Exception;

	/**
	 * 身份证信息
	 *
	 */
	public static class IdCardInfo {

		private String  name;// 姓名
		private String  sex; // 性別
		private String  birth;// 出生日期
		private String  address;// 住址
		private String  id;// 公民身份号码
		private String  createOrg;// 签发机关
		private String  validatebegin;//有效期限开始日期
		private String  validateend;// 有效期限截止日期
		private String  newAdd;// 最新住址
		private String  mz; //名族名称
		/**
		 * The decoded photo is set apart from pictureBytes, so setting one does not fill in the
		 * other.
		 */
		private Bitmap  picture;// 头像

		public byte[] getPictureBytes() {
			return pictureBytes;
		}

		public void setPictureBytes(byte[] pictureBytes) {
			this.pictureBytes = pictureBytes;
		}

		/**
		 * Raw photo data kept alongside the Bitmap picture; the getter returns the stored array
		 * itself rather than a copy.
		 */
		private byte[] pictureBytes;//头像二进制数组

		/**
		 * Every field stays null until its setter is called, so getters return null for any data a
		 * reader did not supply.
		 */
		public IdCardInfo() {
		}

		public String getName() {
			return name;
		}

		public String getSex() {
			return sex;
		}

		public String getBirth() {
			return birth;
		}

		public String getAddress() {
			return address;
		}

		public String getId() {
			return id;
		}
		public String getMz() {
			return mz;
		}
		public String getCreateOrg() {
			return createOrg;
		}
		public String getValidatebegin() {
			return validatebegin;
		}
		public String getValidateend() {
			return validateend;
		}
		public String getNewAdd() {
			return newAdd;
		}

		public Bitmap getPicture() {
			return picture;
		}


		public void setName(String name) {
			this.name = name;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public void setBirth(String birth) {
			this.birth = birth;
		}
		public void setId(String id) {
			this.id = id;
		}
		public void setMz(String mz) {
			this.mz = mz;
		}

		public void setCreateOrg(String createOrg) {
			this.createOrg = createOrg;
		}
		public void setValidatebegin(String validatebegin) {
			this.validatebegin = validatebegin;
		}
		public void setValidateend(String validateend) {
			this.validateend = validateend;
		}

		public void setNewAdd(String newAdd) {
			this.newAdd = newAdd;
		}
		public void setPicture(Bitmap picture) {
			this.picture = picture;
		}

		@Override
		public String toString() {
			// Lists the ten text fields, one per line, and leaves out both photo fields; a field
			// never set appears as the text null through string concatenation.
			return "姓名:" + name
				+ "\n性别:" + sex
				+ "\n出身年月:" + birth
				+ "\n名族:"+mz
				+ "\n住址:" + address
				+ "\n身份证号:" + id
				+ "\n签发机关:" +createOrg
				+ "\n有效期开始:" +validatebegin
				+ "\n有效期截止:" +validateend
				+ "\n最新住址:"+newAdd;
		}
	}
}
