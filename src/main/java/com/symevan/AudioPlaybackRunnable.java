package com.symevan;

final class AudioPlaybackRunnable implements Runnable
{
  private AudioCommandSender sender;

  AudioPlaybackRunnable(AudioCommandSender sender)
  {
    this.sender = sender;
  }

  @Override
  public final void run()
  {
    try{
        this.sender.audioTrack.play();
    }
    catch (Exception e){
        this.sender.playbackDone = true;
        return;
    }
    short[] buffer = null;
    while (this.sender.running){
        try{
            synchronized(this.sender.pendingBuffers)
            {
                if (!this.sender.pendingBuffers.isEmpty())
                    buffer = (short[])this.sender.pendingBuffers.remove(0);
            }
            if (buffer == null) {
                buffer = this.sender.silenceBuffer;
            }

            int length = buffer.length;
            int offset;
            for (offset = 0; this.sender.bufferSize + offset < length; offset += this.sender.bufferSize) {
                this.sender.audioTrack.write(buffer, offset, this.sender.bufferSize);
            }

            if (this.sender.bufferSize + offset == length) {
                this.sender.audioTrack.write(buffer, offset, this.sender.bufferSize);
            }
            else{
                this.sender.audioTrack.write(buffer, offset, length - offset);
            }

            buffer = null;
        }
        catch (Exception e){
        }
   }


    try
    {
        if (this.sender.audioTrack != null) this.sender.audioTrack.stop();
    }
    catch (Exception e) {
    }
    this.sender.playbackDone = true;
  }
}
