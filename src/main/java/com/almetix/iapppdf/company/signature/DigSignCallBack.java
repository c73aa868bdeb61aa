package com.almetix.iapppdf.company.signature;

/** 数字签名完成回调：成功与否，失败时的原因 */
public interface DigSignCallBack {
	void onFinish(boolean success, String message);
}
