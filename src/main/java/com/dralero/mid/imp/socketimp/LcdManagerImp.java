package com.dralero.mid.imp.socketimp;

import android.content.Context;

import com.dralero.mid.inf.LcdManager;

/**
 * v1 LCD 管理. 本终端无 LCD 底层
 */
public abstract class LcdManagerImp implements LcdManager {

	public static LcdManager getInstance(Context context) {
		throw new UnsupportedOperationException("no LCD back-end");
	}
}
