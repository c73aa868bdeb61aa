/*
 * Holds one PDF annotation's metadata (identity, author, placement, style, timestamps, text, an
 * optional signature blob and an optional sound sample) and carries it across Android process
 * boundaries as a Parcelable. Each property is a field behind a getter and setter, except the
 * signature, which is a public field read and written directly. writeToParcel emits the fields in
 * a fixed sequence and CREATOR reads them back in that same sequence, so the two must be changed
 * together. Both byte arrays travel as an int count followed by the bytes, and a count of zero
 * leaves the array null after reading.
 */
package com.almetix.pdfservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 批注信息
 */
public class Annotation implements Parcelable{
	private long annotHandle;   // 批注的句柄
	private String annotId;     // 批注的ID
	private String authorId;    // 作者的ID
	private String authorName;  // 作者名
	/**
	 * Page number, position and size are all kept as strings rather than numbers, so callers must
	 * parse them. Each is parcelled with writeString and may be null.
	 */
	private String pageNo;      // 批注所在pdf的页号
	private String x;           // 批注框的X坐标
	private String y;           // 批注框的Y坐标
	private String width;       // 批注的宽度
	private String height;      // 批注的高度
	private String styleName;  // 批注的样式名字
	private String createTime  ;// 创建时间
	private String curDateTime; // 修改时间
	private String annoContent; // 批注的内容
	private String unType;
	/**
	 * This field is public, and CREATOR assigns it directly because it has no setter.
	 */
	public byte[] annotSignature; // 批注的签名部分
	private long soundRate;    //批注声音的采样率 			
	private long soundChannels; //批注声音的声道数 
	private long soundBitspersample;//批注声音的采样位数
	private byte[] soundData;	//批注声音的数据信息
	
	public long getAnnotHandle() {
		return annotHandle;
	}
	public void setAnnotHandle(long alongAnnotHandle) {
		this.annotHandle = alongAnnotHandle;
	}
	public String getAnnotId() {
		return annotId;
	}
	public void setAnnotId(String asAnnotId) {
		this.annotId = asAnnotId;
	}
	public String getAuthorId() {
		return authorId;
	}
	public void setAuthorId(String asAuthorId) {
		this.authorId = asAuthorId;
	}
	public String getAuthorName() {
		return authorName;
	}
	public void setAuthorName(String asAuthorName) {
		this.authorName = asAuthorName;
	}
	public String getPageNo() {
		return pageNo;
	}
	public void setPageNo(String astrPageNo) {
		this.pageNo = astrPageNo;
	}
	public String getX() {
		return x;
	}
	public void setX(String astrX) {
		this.x = astrX;
	}
	public String getY() {
		return y;
	}
	public void setY(String astrY) {
		this.y = astrY;
	}
	public String getWidth() {
		return width;
	}
	public void setWidth(String astrWidth) {
		this.width = astrWidth;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String astrHeight) {
		this.height = astrHeight;
	}
	public String getStyleName() {
		return styleName;
	}
	public void setStyleName(String aStyleName) {
		this.styleName = aStyleName;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String asCreateTime) {
		this.createTime = asCreateTime;
	}
	public String getCurDateTime() {
		return curDateTime;
	}
	public void setCurDateTime(String asCurDateTime) {
		this.curDateTime = asCurDateTime;
	}
	public String getAnnoContent() {
		return annoContent;
	}
	public void setAnnoContent(String asAnnoContent) {
		this.annoContent = asAnnoContent;
	}
	public String getUnType() {
		return unType;
	}
	public void setUnType(String asUnType) {
		this.unType = asUnType;
	}
	
	@Override
	public String toString() {
		// Only the content appears in the string; handles, author and position are left out.
		return "annotation content: " + getAnnoContent();
	}
	
	public void setSoundData(byte[] data)
	{
		this.soundData = data;
	}
	public void setSoundRate(long annotRate)
	{
		this.soundRate = annotRate;
	}
	public void setSoundChannels(long annotChannels)
	{
		this.soundChannels = annotChannels;
	}
	public void setSoundBitspersample(long annotBitspersample)
	{
		this.soundBitspersample = annotBitspersample;
	}
	public byte[] getSoundData()
	{
		return this.soundData;
	}
	public long getSoundRate()
	{
		return this.soundRate;
	}
	public long getSoundChannels()
	{
		return this.soundChannels;
	}
	public long getSoundBitspersample()
	{
		return this.soundBitspersample;
	}
	
	@Override
	public int describeContents() {
		
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the wire format. CREATOR reads the fields in exactly this sequence,
		// so any field added, removed or reordered here must be mirrored there, or every later
		// value is read from the wrong offset.
		dest.writeLong(annotHandle);
		dest.writeString(annotId);
		dest.writeString(authorId);
		dest.writeString(authorName);
		dest.writeString(pageNo);
		dest.writeString(x);
		dest.writeString(y);
		dest.writeString(width);
		dest.writeString(height);
		dest.writeString(styleName);
		
		dest.writeString(createTime);
		dest.writeString(curDateTime);
		dest.writeString(annoContent);
		dest.writeString(unType);
		
		// The signature length is written before the bytes so the reader can size its buffer, and
		// a null signature writes 0 and no array. For a 64-byte signature the parcel holds 64 and
		// then the array.
		dest.writeInt(annotSignature==null?0:annotSignature.length);
		if(annotSignature!=null){
			dest.writeByteArray(annotSignature);
		}
		
		dest.writeLong(soundRate);
		dest.writeLong(soundChannels);
		dest.writeLong(soundBitspersample);
		// The sound bytes use the same count-then-bytes layout as the signature, placed after the
		// three sound format longs.
		dest.writeInt(soundData==null?0:soundData.length);
		if(soundData!=null){
			dest.writeByteArray(soundData);
		}
		
	}
	
	public static final Creator<Annotation> CREATOR = new Creator<Annotation>() {
		
		@Override
		public Annotation createFromParcel(Parcel source) {
			Annotation info=new Annotation();
			info.setAnnotHandle(source.readLong());
			info.setAnnotId(source.readString());
			info.setAuthorId(source.readString());
			info.setAuthorName(source.readString());
			info.setPageNo(source.readString());
			
			info.setX(source.readString());
			info.setY(source.readString());
			info.setWidth(source.readString());
			info.setHeight(source.readString());
			info.setStyleName(source.readString());
			
			info.setCreateTime(source.readString());
			info.setCurDateTime(source.readString());
			info.setAnnoContent(source.readString());
			info.setUnType(source.readString());
			
			// The count sizes the buffer that readByteArray fills, and that buffer must match the
			// written length. A count of 0 skips the read, so annotSignature stays null.
			int len=source.readInt();
			if(len!=0){
				byte[] b=new byte[len];
				source.readByteArray(b);
				info.annotSignature=b;
			}
			
			// The sound values are read only after the signature block has been fully consumed,
			// matching the write order.
			info.setSoundRate(source.readLong());
			info.setSoundChannels(source.readLong());
			info.setSoundBitspersample(source.readLong());
			int soundLen=source.readInt();
			if(soundLen!=0){
				byte[] s=new byte[soundLen];
				source.readByteArray(s);
				info.setSoundData(s);
			}
			return info;
		}
	
		@Override
		public Annotation[] newArray(int size) {
			
			return new Annotation[size];
		}
	};
}
