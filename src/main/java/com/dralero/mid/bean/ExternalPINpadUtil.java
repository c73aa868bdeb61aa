package com.dralero.mid.bean;

/** 外置密码键盘 (ExternalPINPadInf) 使用的参数类型 */
public class ExternalPINpadUtil {
	public static class ExternalPINPadVersion {
	}
}
