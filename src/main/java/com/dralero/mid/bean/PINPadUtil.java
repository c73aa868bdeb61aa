package com.dralero.mid.bean;

/**
 * 密码键盘接口 (PINPadDevInf) 使用的参数类型
 */
public class PINPadUtil {
	public static class GetPINPadVersion {
	}

	public interface PINPadEventListener {
	}

	public static class EDSCmd {
	}

	public static class EDRSACmd {
	}

	public static class GetPINCmd {
	}

	public static class GetMacCmd {
	}

	public static class PINSignCmd {
	}
}
