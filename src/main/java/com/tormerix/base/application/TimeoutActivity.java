/*
 * Base activity that finishes the screen, or runs a subclass's onTimeout, after a set number of
 * idle seconds. The timeout is read from the EMV session store in onCreate. A delayed message with
 * code 30 on the shared handler acts as the timer: each touch, key release, activity result and
 * resume cancels and reposts it, while pause, user leave, state saving and destroy cancel it
 * without reposting. A timeout of zero or less disables the timer.
 */
package com.tormerix.base.application;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.renletro.emv.EmvManager;
import com.renletro.log.Logger;

/**
 * 超时管理控制类
 * @note 统一管理界面超时问题<br>
 * 
 * */
public class TimeoutActivity extends Activity {
	protected EmvManager sessionConfig;
	//定时器
	protected Handler handler = new Handler() {
	
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 30 is the timer message; other codes sent through getHandler fall through
			// without effect.
			case 30:
				onTimeout();
				break;
			default:
				break;
		}
		
		}
	};
	
	//超时时间
	private long TIME_OUT_SECONDS = 0;
	
	/**
	 * 更新超时时间
	 * */
	public void resetTimer(){
		handler.removeMessages(30);
		// Zero or negative seconds leave the timer cancelled; for example 60 posts the message
		// 60000 ms later, while 0 posts nothing.
		if(TIME_OUT_SECONDS > 0){
			handler.sendEmptyMessageDelayed(30, TIME_OUT_SECONDS*1000);
		}
	}
	
	/**
	 * 设置超时时间<br>
	 * 单位为秒<br>
	 * */
	public void setTimeoutSec(long timout){
		this.TIME_OUT_SECONDS = timout;
		Logger.logInfo(getClass(), "setTimeoutSec" + timout);
		// Restarts the countdown so the new value applies at once rather than at the next user
		// input.
		resetTimer();
	}
	
	/**
	 * 某个界面超时后，该界面要进行什么相关处理，子类可进行覆盖<br>
	 * 默认结束该界面<br>
	 * */
	protected void onTimeout(){
		finish();
	}
	
	
	
	public Handler getHandler(){
		return handler;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Restarts the countdown before the views get the event, so the touch counts even if a
		// child view consumes it.
		resetTimer();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		resetTimer();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		sessionConfig = EmvManager.getInstance();
		if(sessionConfig.sessionStore != null){
			// Parses the store's string value, so a non-numeric value makes Long.parseLong throw
			// here; without a store the timeout stays 0 and no timer runs until setTimeoutSec is
			// called.
			TIME_OUT_SECONDS = Long.parseLong(sessionConfig.sessionStore.getIdleTimeoutSec()) ;
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	}

	@Override
	protected void onDestroy() {
		Logger.logInfo(getClass(), "onDestroy");
		handler.removeMessages(30);
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Logger.logInfo(getClass(), "onKeyUp"+keyCode);
		resetTimer();
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		Logger.logInfo(TimeoutActivity.class, "onPause");
		// Cancels without reposting; onResume restarts a full countdown when the screen comes
		// back.
		handler.removeMessages(30);
		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.logInfo(getClass(), "onResume");
		resetTimer();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.logInfo(getClass(), "onSaveInstanceState");
		handler.removeMessages(30);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.logInfo(getClass(), "onTouchEvent");
		resetTimer();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onUserLeaveHint() {
		Logger.logInfo(getClass(), "onUserLeaveHint");
		handler.removeMessages(30);
		super.onUserLeaveHint();
	}

	
}
