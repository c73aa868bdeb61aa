/*
 * Shows a text field that, on a finger lift, asks PinPadManager for a PIN and shows one asterisk
 * per digit typed. The result is kept as a pin block for getPinBlock. mIsGettingPin stops a second
 * tap from starting another request until success, failure or cancel clears it.
 */
package com.dralero.dev.pinpad;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Toast;

public class PinPadEditText extends EditText {

	private Context mContext;
	private GetPinCmd mCmd = new GetPinCmd();
	private byte[] mPinBlock = null;
	private boolean mIsGettingPin = false;
	
	public PinPadEditText(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public PinPadEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public PinPadEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		// TYPE_NULL keeps ordinary typing out of this field; its text only ever holds the
		// asterisks set by the listener below.
		setInputType(InputType.TYPE_NULL);
		
		mCmd.setShowMask(false);
		mCmd.setShowInputBox(false);
		mCmd.setRandomKeybord(true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (!mIsGettingPin) {
				mIsGettingPin = true;
				mPinBlock = null;
				setText("");
				PinPadManager.getManager(mContext).getPin(mCmd, new PinPadManager.GetPinListener() {

					@Override
					public void onSuccess(byte[] pinblock) {
						mPinBlock = pinblock;
						mIsGettingPin = false;
					}

					@Override
					public void onInputChanged(int count) {
						StringBuilder builder = new StringBuilder();
						// Builds one asterisk per digit the service reports, e.g. count 4 gives
						// "****"; the real digits never reach this view.
						while (count-->0) {
							builder.append("*");
						}
						setText(builder.toString());
					}

					@Override
					public void onFailed(int errCode, String errInfo) {
						Toast.makeText(mContext, "pin输入失败", Toast.LENGTH_SHORT).show();
						setText("");
						mIsGettingPin = false;
					}

					@Override
					public void onCancel() {
						setText("");
						mIsGettingPin = false;
					}
				});
			}
		}
		return super.dispatchTouchEvent(event);
	}
	
	public byte[] getPinBlock() {
		return mPinBlock;
	}
	
	public GetPinCmd getPinCmd() {
		return mCmd;
	}
}
