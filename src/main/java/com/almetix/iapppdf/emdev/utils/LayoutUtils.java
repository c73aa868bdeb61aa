package com.almetix.iapppdf.emdev.utils;

import android.view.View;
import android.view.ViewGroup;

public class LayoutUtils {

	/** 让 view 充满 parent */
	public static void fillInParent(ViewGroup parent, View view) {
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
