/*
 * Declares speaking text with a queue mode, stopping speech, and an initialization
 * success-or-failure listener.
 */
package com.dralero.mid.inf;

public interface TextToSpeechInf {

    public interface TTSInitListener {

        public void onInitSuccess();

        public void onInitFail();
		
	}
    public void speack(String text, int queueMode)throws Exception;
    public void stopSpeack()throws Exception;
}
