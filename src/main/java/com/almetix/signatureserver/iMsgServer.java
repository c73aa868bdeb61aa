package com.almetix.signatureserver;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * DBSTEP 数据包编解码。
 * 数据包：64 字节头（"DBSTEP V3.0"、正文长度、错误长度、文件长度，各占 16 字节，空格补齐），
 * 其后为正文（每行 "名称=Base64(值)\r\n"）、错误信息、文件数据。
 */
public class iMsgServer {

	private static final String VERSION = "DBSTEP V3.0";

	private StringBuilder msgText = new StringBuilder();
	private String msgError = "";

	public void SetMsgByName(String name, String value) {
		try {
			msgText.append(name).append('=')
					.append(Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP)).append("\r\n");
		} catch (UnsupportedEncodingException e) {
			msgError = e.toString();
		}
	}

	public String GetMsgByName(String name) {
		for (String line : msgText.toString().split("\r\n")) {
			int eq = line.indexOf('=');
			if (eq > 0 && line.substring(0, eq).equalsIgnoreCase(name)) {
				try {
					return new String(Base64.decode(line.substring(eq + 1), Base64.NO_WRAP), "UTF-8");
				} catch (Exception e) {
					return "";
				}
			}
		}
		return "";
	}

	public byte[] MsgVariant() {
		try {
			byte[] body = msgText.toString().getBytes("UTF-8");
			byte[] error = msgError.getBytes("UTF-8");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(pad(VERSION).getBytes("UTF-8"));
			out.write(pad(String.valueOf(body.length)).getBytes("UTF-8"));
			out.write(pad(String.valueOf(error.length)).getBytes("UTF-8"));
			out.write(pad("0").getBytes("UTF-8"));
			out.write(body);
			out.write(error);
			return out.toByteArray();
		} catch (Exception e) {
			return new byte[0];
		}
	}

	public void MsgVariant(byte[] data) {
		try {
			String head = new String(data, 0, 64, "UTF-8");
			if (!head.startsWith("DBSTEP")) {
				msgError = "DBSTEP 数据包格式错误";
				return;
			}
			int bodySize = Integer.parseInt(head.substring(16, 32).trim());
			int errorSize = Integer.parseInt(head.substring(32, 48).trim());
			msgText = new StringBuilder(new String(data, 64, bodySize, "UTF-8"));
			msgError = new String(data, 64 + bodySize, errorSize, "UTF-8");
		} catch (Exception e) {
			msgError = "DBSTEP 数据包格式错误";
		}
	}

	public void MsgTextClear() {
		msgText = new StringBuilder();
	}

	public void MsgErrorClear() {
		msgError = "";
	}

	public String MsgError() {
		return msgError;
	}

	public void MsgError(String error) {
		msgError = error;
	}

	public String getError() {
		return msgError;
	}

	private static String pad(String s) {
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < 16) sb.append(' ');
		return sb.toString();
	}
}
