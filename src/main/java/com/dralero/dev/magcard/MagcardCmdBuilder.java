package com.dralero.dev.magcard;

/**
 * 常用刷卡参数
 */
public class MagcardCmdBuilder {

	/** 默认: 不加密读取 2、3 磁道 */
	public static MagCardCmd buildDefaultCmd() {
		return new MagCardCmd();
	}

	/** 不加密读取 1、2、3 磁道 */
	public static MagCardCmd buildThreeTrackDataCmd() {
		MagCardCmd cmd = new MagCardCmd();
		cmd.setMode(MagCardCmd.MODE_NONE_ENCRYPT_ALL);
		return cmd;
	}
}
