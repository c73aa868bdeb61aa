package com.almetix.iapppdf.company.imagecontrol;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 可换码表的 Base64：码表 64 个字符，第 65 个为补位符。
 */
public class KGBase64 {
	private String table = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

	public void setBase64Table(String table) {
		this.table = table;
	}

	public String encode(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i += 3) {
			int n = (data[i] & 0xff) << 16;
			if (i + 1 < data.length) n |= (data[i + 1] & 0xff) << 8;
			if (i + 2 < data.length) n |= data[i + 2] & 0xff;
			sb.append(table.charAt((n >> 18) & 63)).append(table.charAt((n >> 12) & 63));
			sb.append(i + 1 < data.length ? table.charAt((n >> 6) & 63) : table.charAt(64));
			sb.append(i + 2 < data.length ? table.charAt(n & 63) : table.charAt(64));
		}
		return sb.toString();
	}

	public String encode(String text, String charset) {
		try {
			return encode(text.getBytes(charset));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public byte[] decode(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n = 0;
		int bits = 0;
		for (int i = 0; i < text.length(); i++) {
			int v = table.indexOf(text.charAt(i));
			if (v < 0 || v >= 64) continue;
			n = (n << 6) | v;
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				out.write((n >> bits) & 0xff);
			}
		}
		return out.toByteArray();
	}

	public byte[] decode(byte[] data) {
		return decode(new String(data));
	}
}
