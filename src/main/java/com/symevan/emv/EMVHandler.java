package com.symevan.emv;

import com.symevan.ApduRunnable;
import com.symevan.SwipeHandler;

/** Runs the APDU pump ({@link ApduRunnable}) against a card reader. */
public final class EMVHandler {
	public volatile boolean whileFlag = false;
	public volatile boolean cancelFlag = false;
	public boolean verfityFlag = false;
	public volatile boolean sendFlag = false;
	public boolean isBlueTooth = false;
	public boolean isUsbOTG = false;
	public volatile int status = EMVConstants.EMV_OK;
	public SwipeHandler settings;

	private volatile boolean powerOn = false;
	private boolean showAPDU = false;
	private Apdu_Send apduCommand;
	private Apdu_Resp apduResult;

	public EMVHandler(SwipeHandler settings) {
		this.settings = settings;
	}

	public void setShowAPDU(boolean showAPDU) {
		this.showAPDU = showAPDU;
	}

	public boolean isShowAPDU() {
		return showAPDU;
	}

	public boolean isPowerOn() {
		return powerOn;
	}

	/** Powers the card on and starts the pump. */
	public void startProcess() {
		status = EMVConstants.EMV_OK;
		cancelFlag = false;
		whileFlag = true;
		powerOn = true;
		new Thread(new ApduRunnable(this)).start();
	}

	/** Hands one APDU to the pump and waits for its response; null when the process ended first. */
	public synchronized Apdu_Resp exchange(Apdu_Send send) throws InterruptedException {
		apduResult = null;
		apduCommand = send;
		while (apduResult == null && whileFlag && !cancelFlag)
			wait(100L);
		return apduResult;
	}

	public synchronized Apdu_Send getApduCommand() {
		Apdu_Send send = apduCommand;
		apduCommand = null;
		return send;
	}

	public synchronized void setApduResult(Apdu_Resp resp) {
		apduResult = resp;
		notifyAll();
	}

	/** A response holds at least SW1 SW2, and on audio also the 8-byte frame trailer. */
	public boolean checkResponse(String response) {
		if (response == null)
			return false;
		int min = (isBlueTooth || isUsbOTG) ? 4 : 4 + 16;
		return response.replaceAll(" ", "").length() >= min;
	}

	public synchronized void finishProcess() {
		whileFlag = false;
		powerOn = false;
		notifyAll();
	}
}
