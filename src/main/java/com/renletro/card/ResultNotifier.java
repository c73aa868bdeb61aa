/*
 * Delivers EMV flow results to one registered PbocCallback, mapping an integer type from 0 to 11
 * to one callback method. Every notify method funnels into notifyResult. It drops the call,
 * logging an exception, when no listener is set or the type is out of range. Otherwise it queues
 * the callback on one background thread, so callbacks run one at a time in submission order. Types
 * 0, 1 and 8 also reset TerminalControl before calling the listener.
 */
package com.renletro.card;

import android.content.Intent;
import android.os.RemoteException;

import com.renletro.callback.PbocCallback;
import com.renletro.emv.TerminalControl;
import com.renletro.log.Logger;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResultNotifier {
	private static ResultNotifier instance = null;

	private PbocCallback listener = null;

	/**
	 * One thread keeps order: the contact card's type 1 then type 2 reach onComplete before
	 * onCardState.
	 */
	private final ExecutorService callbackExecutor = Executors.newSingleThreadExecutor();

	public static ResultNotifier getInstance() {
		if (instance == null) {
			instance = new ResultNotifier();
		}

		return instance;
	}

	public void notifyType(final int type) {
		notifyResult(type, null, null);
	}

	public void notifyTypeWithData(int type, Object data) {
		notifyResult(type, data, null);
	}

	/**
	 * data and extra are cast per type only inside run, and listener is read when the task runs,
	 * not when it is queued; a cast failure is not caught here.
	 */
	public void notifyResult(final int type, final Object data, final Object extra) {
		Logger.logInfo(getClass(), "notifyResult:type = " + type);

		if (listener == null) {
			Logger.logException(getClass(), new Exception("notifyResult " + "回调监听为空，报错"));
			return;
		}

		// Valid types are 0 to 11; anything else is logged and discarded.
		if (type > 11 || type < 0) {
			Logger.logException(getClass(), new Exception("notifyResult " + "type错误，报错"));
			return;
		}

		// 在后台线程中按类型依次回调监听
		callbackExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					switch (type) {
					case 0:
						TerminalControl.reset();
						listener.onError((Intent)data);
						break;
					case 1:
						TerminalControl.reset();
						listener.onComplete((Integer)data, (Intent)extra);
						break;
					case 2:
						listener.onCardState();
						break;
					case 3:
						listener.onSupportedApps((List)data);
						break;
					case 4:
						listener.onPinState((String)data, (String)extra);
						break;
					case 5:
						listener.onSimpleFlowSuccess((Intent)data);
						break;
					case 6:
						listener.onQuickPassState((boolean)data, (int)extra);
						break;
					case 7:
						listener.onIcCardInfo((Intent)data);
						break;
					case 8:
						TerminalControl.reset();
						listener.onFirstGenerateAc((int)data, (Intent)extra);
						break;
					case 9:
						listener.onNotify();
						break;
					case 10:
						listener.onQueryCaPublicKey((Intent)data);
						break;
					case 11:
						listener.onUpdateCaPublicKey((Intent)data);
						break;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Must be set before results are sent; calls made while it is null are discarded, not queued.
	 */
	public void setListener(PbocCallback listener) {
		this.listener = listener;
	}
}
