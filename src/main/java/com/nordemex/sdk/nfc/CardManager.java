/*
 * Singleton that searches for contactless cards and reports each result to a single
 * ICallbackOnCard. searchCard starts a worker that initialises the device SDK the first time,
 * waiting up to 2 s, and then starts a reader search. The search result reaches
 * mPiccReaderCallback, which passes the caller either an NFcB or null. StartCardMonitorThread
 * instead polls in short rounds until a detection code arrives, then starts a full search using
 * the last timeout. release drops the caller, ends polling, and stops and releases the reader.
 * caller, mTimeout, mPiccReader and the two flags are shared between these threads.
 */
package com.nordemex.sdk.nfc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pos.device.SDKException;
import com.pos.device.SDKManager;
import com.pos.device.SDKManagerCallback;
import com.pos.device.picc.IdentityCard;
import com.pos.device.picc.PiccReader;
import com.pos.device.picc.PiccReaderCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class CardManager {
    private volatile static CardManager instance;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in the SDK's onFinish callback and read by search workers.
     */
    private volatile boolean isinitDevice;
    /**
     * Polling flag: the CardMonitorRunnable constructor sets it true, and release or a detection
     * clears it.
     */
    private volatile boolean isRuning;
    private ExecutorService mExecutorService;
    private ExecutorService mCardMonitorThread;
    /**
     * Timeout from the latest searchCard; it is reused when polling detects a card and starts a
     * full search.
     */
    private int mTimeout;
    /**
     * Holds one listener only; each searchCard replaces it and release clears it, so results that
     * arrive afterwards are dropped.
     */
    private  ICallbackOnCard caller;
    private final Object nfcLock = new Object();
    private CardManager() {

    }

    private void callBackNFcB(NFcB nfcb) {
        if (caller != null){
            caller .result(nfcb);
        }
    }
    private PiccReader mPiccReader;
    PiccReaderCallback mPiccReaderCallback = new PiccReaderCallback() {
        @Override
        public void onSearchResult(int retCode, int cardType) {

            {
                Logutils.d("ret: "+retCode+",cardType:"+cardType);

                // 0: success, 7: type B identity card
                if (retCode == 0 && cardType == 7) {
                    IdentityCard card = IdentityCard.getInstance();

                    callBackNFcB(new NFcB(card));
                } else {
                    // Any failure, timeout or other card type is reported as null, so callers
                    // treat null as meaning no identity card was found.
                    callBackNFcB(null);
                }
            }
        }
    };
    public static CardManager getInstance() {
        if (instance == null) {
            synchronized (CardManager.class) {
                if (instance == null) {
                    instance = new CardManager();
                }
            }
        }
        return instance;
    }
    private void init(Context context,final CountDownLatch countDownLatch){
        Bundle bundle=new Bundle();
        bundle.putBoolean("magcard",true);
        bundle.putBoolean("icc",true);
        bundle.putBoolean("beeper",true);
        SDKManager.init(context.getApplicationContext(), bundle, new SDKManagerCallback() {
            @Override
            public void onFinish() {
                // The flag is set before countDown so the waiting worker sees it as soon as it
                // wakes.
                isinitDevice = true;
                Logutils.d("onFinish  Thread name: "+Thread.currentThread().getName());
                countDownLatch.countDown();
            }
        });

    }
    public  void StartCardMonitorThread() {
        // The runnable's constructor sets isRuning on this thread, so a second call right after
        // this one already sees polling as running.
        if(!isRuning) {
            mCardMonitorThread = Executors.newCachedThreadPool();
            mCardMonitorThread.execute(new CardMonitorRunnable(true));
        }
    }
    public void closePiccReader() {
    }
    public  void release() {
        caller = null;
        // Clearing the flag ends polling once the current round's wait of up to 200 ms returns.
        if (isRuning) {
            isRuning = false;
        }
        if (mPiccReader != null){
            // Any pending search is stopped before the reader is released; an SDKException is only
            // logged, and the reference is cleared either way.
            try {
                mPiccReader.stopSearchCard();
                mPiccReader.release();
            } catch (SDKException e) {
                e.printStackTrace();
            }
            mPiccReader =null;
        }


    }
    public void searchCard(final Context context,final int timeout, ICallbackOnCard caller) {
        // With a null caller or context, the method returns without searching or changing any
        // state.
        if (caller == null || context == null) {
            return;
        }
        mTimeout = timeout;
        this.caller = caller;
        // The previous pool is shut down, which refuses new tasks but lets a running one finish;
        // each search gets a fresh pool.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
        }
        mExecutorService = Executors.newCachedThreadPool();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // The await gives up after 2000 ms, so the search proceeds even if onFinish has
                // not arrived. isinitDevice then stays false, and the next search runs init again.
                if (!isinitDevice) {
                    String threadName = Thread.currentThread().getName();
                    Logutils.d("start init  Thread name: "+threadName);
                   final CountDownLatch countDownLatch=new CountDownLatch(1);
                    init(context,countDownLatch);
                    try {
                        countDownLatch.await(2000,TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Logutils.d(" init over Thread name: "+threadName);
                }
                closePiccReader();
                mPiccReader = PiccReader.getInstance();
                Logutils.d("startSearchCard");
                // The shared callback receives the result and forwards it to the caller set at the
                // start of this method.
                mPiccReader.startSearchCard(timeout, new byte[]{2}, mPiccReaderCallback);
            }
        });
    }
    class CardMonitorRunnable implements Runnable{
         /**
          * Because the flag is set in the constructor rather than in run(), the monitor counts as
          * running before its thread starts.
          */
         CardMonitorRunnable(boolean isruning) {
            isRuning = isruning;
        }

        @Override
        public void run() {
            // Each round starts a 100 search and waits at most 200 ms for its callback, so polling
            // keeps going even if a callback never arrives.
            while (isRuning){
                final CountDownLatch countDownLatch=new CountDownLatch(1);
                mPiccReader = PiccReader.getInstance();
                mPiccReader.startSearchCard(100, new byte[]{2}, new PiccReaderCallback() {
                    @Override
                    public void onSearchResult(int i, int i1) {

                            Logutils.d("StartCardMonitorThread  i:"+i);
                            // a card was detected: start the real search and stop monitoring
                            if (2 == i){
                                // The full search is started on another thread, not inside this
                                // callback, and uses mTimeout from the last searchCard, which is 0
                                // if searchCard never ran.
                                Executors.newCachedThreadPool().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        closePiccReader();
                                        mPiccReader = PiccReader.getInstance();
                                        mPiccReader.startSearchCard(mTimeout, new byte[]{2}, mPiccReaderCallback);
                                    }
                                });
                               // Clearing the flag here ends the polling loop after the current
                               // wait returns.
                               isRuning = false;
                            }
                            // The count-down happens for every result, not only detections, so the
                            // next round starts without waiting the full 200 ms.
                            countDownLatch.countDown();
                    }
                });
                try {
                    countDownLatch.await(200,TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

}
