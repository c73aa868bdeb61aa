package com.symevan;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public final class AudioReceiver
{
  private int sampleRate = 0;

  public boolean stopped = false;

  public boolean recording = false;

  public boolean gotData = false;

  int bufferSize = 0;

  public AudioRecord audioRecord = null;

  public DataParser lowRateDecoder;

  public SignalDecoder highRateDecoder;

  public AudioReceiver(SwipeHandler handler, int rate, short level, String label, int mode, boolean useHighRateDecoder)
  {
    this.sampleRate = rate;

    if (useHighRateDecoder){
        highRateDecoder = new SignalDecoder(handler, 2, sampleRate, level, label);
    }else if (sampleRate >= 16000)
        highRateDecoder = new SignalDecoder(handler, 2, sampleRate, level, label);
    else {
        lowRateDecoder = new DataParser(handler, sampleRate, level, label, 6);
    }

    if (useHighRateDecoder)
        bufferSize = 4096;
    else {
        bufferSize = 2048;
    }

    try
    {
        int minBufSize = AudioRecord.getMinBufferSize( sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufSize > 0)
        {
            if (bufferSize < minBufSize)
                bufferSize = minBufSize;
            else if (bufferSize == minBufSize) {
                bufferSize = (bufferSize * 2);
            }

            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                                          sampleRate,
                                          AudioFormat.CHANNEL_IN_MONO,
                                          AudioFormat.ENCODING_PCM_16BIT,
                                          bufferSize);

            Log.i("DataAudioRecord", "Created AudioRecord: Sample Rate=" + sampleRate + " State=" + audioRecord.getState());


            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
            }
        }
    }
    catch (Exception ex){
    }
  }
}
