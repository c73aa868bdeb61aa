package com.almetix.iapppdf.company.common;

import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式转换、MD5、文件内容替换。
 */
public class CommonMethodAndStringUtil {
	private static final String PDF_FORMAT = "yyyyMMddHHmmss";
	private static final String SHOW_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** PDF 日期（D:yyyyMMddHHmmss…）转为 yyyy-MM-dd HH:mm:ss；无法识别时原样返回 */
	public static String formatDateTime(String pdfDate) {
		if (pdfDate == null) {
			return "";
		}
		String s = pdfDate.startsWith("D:") ? pdfDate.substring(2) : pdfDate;
		if (s.length() < PDF_FORMAT.length()) {
			return pdfDate;
		}
		try {
			Date d = new SimpleDateFormat(PDF_FORMAT, Locale.US).parse(s.substring(0, PDF_FORMAT.length()));
			return new SimpleDateFormat(SHOW_FORMAT, Locale.US).format(d);
		} catch (ParseException e) {
			return pdfDate;
		}
	}

	/** yyyy-MM-dd HH:mm:ss 转为 PDF 日期 D:yyyyMMddHHmmss；无法识别时原样返回 */
	public static String formatDateTimeToPDF(String dateTime) {
		if (dateTime == null) {
			return null;
		}
		try {
			Date d = new SimpleDateFormat(SHOW_FORMAT, Locale.US).parse(dateTime);
			return "D:" + new SimpleDateFormat(PDF_FORMAT, Locale.US).format(d);
		} catch (ParseException e) {
			return dateTime;
		}
	}

	/** 把 result 写入文件 path 的 offset 处（覆盖原有字节） */
	public static void replace(String path, String result, int offset) {
		try {
			RandomAccessFile file = new RandomAccessFile(path, "rw");
			try {
				file.seek(offset);
				file.write(result.getBytes());
			} finally {
				file.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static class MD5EncodeUtil {
		/** 字符串的 MD5（小写十六进制） */
		public static String md5String(String s) {
			try {
				StringBuilder sb = new StringBuilder();
				for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
					sb.append(String.format("%02x", b & 0xff));
				}
				return sb.toString();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
