package com.symevan;

import android.media.AudioRecord;

public final class AudioRecordRunnable
  implements Runnable
{
  private AudioReceiver receiver;

  public AudioRecordRunnable(AudioReceiver receiver)
  {
    this.receiver = receiver;
  }

  @Override
  public final void run()
  {
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

    short[] readBuffer = new short[this.receiver.bufferSize];

    if ((this.receiver.audioRecord == null) || (this.receiver.audioRecord.getState() != AudioRecord.STATE_INITIALIZED)) {
      this.receiver.stopped = true;
      return;
    }

    if (this.receiver.highRateDecoder != null) {
      this.receiver.highRateDecoder.start();
    }
    if (this.receiver.lowRateDecoder != null) {
      this.receiver.lowRateDecoder.start3();
    }
    this.receiver.audioRecord.startRecording();
    while (this.receiver.recording){

      try{
        // Once one decoder has parsed data, the other one is released
        if ((this.receiver.highRateDecoder != null) && (this.receiver.highRateDecoder.isParsed())
                && (this.receiver.lowRateDecoder != null)) {
          this.receiver.lowRateDecoder.release();
          this.receiver.lowRateDecoder = null;
        } else if ((this.receiver.lowRateDecoder != null) && (this.receiver.lowRateDecoder.isParsed())
                && (this.receiver.highRateDecoder != null)) {
          this.receiver.highRateDecoder.release();
          this.receiver.highRateDecoder = null;
        }
            int count = this.receiver.audioRecord.read(readBuffer,0,readBuffer.length);

            if (count > 0) {
              short[] samples = new short[count];
              System.arraycopy(readBuffer,0,samples,0, count);

                if (this.receiver.highRateDecoder != null)
                  this.receiver.highRateDecoder.enqueue(samples);
                if (this.receiver.lowRateDecoder != null) {
                  this.receiver.lowRateDecoder.enqueue(samples);
                }
            }

            this.receiver.gotData = true;
      }
        catch (Exception e){
          if ((this.receiver.audioRecord == null) || (this.receiver.audioRecord.getState() != AudioRecord.STATE_INITIALIZED)) {
            break;
          }
        }
    }

    this.receiver.gotData = false;
    try
    {
        if (this.receiver.audioRecord != null) this.receiver.audioRecord.stop();
    }
    catch (Exception e) {
    }
    try
    {
        if (this.receiver.lowRateDecoder != null) this.receiver.lowRateDecoder.stop();
    }
    catch (Exception e){
    }
    try
    {
        if (this.receiver.highRateDecoder != null) this.receiver.highRateDecoder.stop();
    }
    catch (Exception e){
    }
    this.receiver.stopped = true;
  }
}
