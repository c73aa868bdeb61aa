/*
 * Plays sound in two ways: raw PCM bytes streamed through an AudioTrack, or an audio file played
 * through a MediaPlayer. The no-argument constructor prepares only the AudioTrack, and the other
 * constructor only stores a MediaPlayer. The pause, continue, position and stop calls work only on
 * the MediaPlayer and share the paused flag, the saved position and the duration in milliseconds.
 */
package com.almetix.iapppdf.company.annotations;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**播放声音*/
public class PlaySound{

	private static final String TAG = "PlaySound";
	
    private AudioTrack audioTrack; 
    private int bufferSize;
    private MediaPlayer mediaPlayer;
    
    private Boolean paused = false; 
    private int duration = 0; 
    private int position = 0;
    

    /**
     * <h3>Description</h3> 初始化bufferSize和audioTrack
     */
    public PlaySound() {
        bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // The buffer size is taken from the platform minimum for these settings, and the track is
        // created in streaming mode so that play(byte[]) can write to it.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
    }
    public PlaySound(MediaPlayer mediaPlayer){
    		this.mediaPlayer = mediaPlayer;
    }
    /**
     * <h3>Description</h3> 播放声音
     * 
     * @param sound
     *            声音的二进制数据
     * @return 是否播放成功
     */
    public boolean play(byte[] sound) {
        boolean success = false;
        // Returns false when the object was built with a MediaPlayer, because audioTrack is then
        // null.
        if (audioTrack != null) {
            audioTrack.play();
            audioTrack.write(sound, 0, sound.length); 
            success = true;
        } 
        return success;
    }
    /**
     * <h3>Description</h3> 播放声音
     * 
     * @param FilePath
     *            声音的文件绝对路径（包括文件的名字）
     * @return 是否播放成功
     */
	public boolean play(String FilePath){
		boolean success = false;
		File f = new File(FilePath);
		if(f.exists()){ 
			if(mediaPlayer == null){
				mediaPlayer = new MediaPlayer();
			}
			// The player is reset before each new data source, so a player can be reused across
			// files; a missing file returns false without touching it.
			mediaPlayer.reset();
			try {
				mediaPlayer.setDataSource(FilePath);
				mediaPlayer.prepare(); 
				mediaPlayer.start();
			    // The duration is stored in milliseconds for getTotalTime, and any exception while
			    // preparing leaves success false.
			    duration = mediaPlayer.getDuration();
			    success = true;
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "IllegalArgumentException=="+e.toString());
			} catch (SecurityException e) {
				Log.e(TAG, "SecurityException=="+e.toString());
			} catch (IllegalStateException e) {
				Log.e(TAG, "IllegalStateException=="+e.toString());
			} catch (IOException e) {
				Log.e(TAG, "IOException=="+e.toString());
			}
		}
		return success;
	}
	
	/**
	 * <h3>Description</h3> 暂停，连续按下后实现继续播放
	 * @return Boolean
	 */
	 
	public Boolean pause(){
		if(mediaPlayer==null){
			return false;
		}
	    // Each call flips the state: a paused player resumes, and a playing one saves its position
	    // and pauses. The return value is the new paused state.
	    if(paused){//指示当前的是否是暂停状态，如果是则启动播放并恢复paused
	    	mediaPlayer.start();
	    	paused = false;
	    }else{//在播放的时候，点击播放按钮播放状态改为暂停
	    	boolean isPlaying = mediaPlayer.isPlaying();
	      Log.d("Morgan","mediaPlayer.isPlaying() : "+isPlaying);
	    	if(isPlaying){
       	 		Log.d("Morgan","pauseSound1");
	       	 		position = mediaPlayer.getCurrentPosition();
	       	 		mediaPlayer.pause();
       	 	}
	    	// The flag becomes true even if nothing was playing, so the next call will start the
	    	// player.
	    	paused=true;
	    }
        return paused;
	}
	
	/**继续播放*/
	public void continuePlay(){
		if(mediaPlayer == null){
			return;
		}
		// Resumes from the position saved by pause or getPosition.
		mediaPlayer.seekTo(position);
		Log.d("bb","position="+position);
		mediaPlayer.start();
		paused = false;
	}

	/**
	 * <h3>Description</h3> 停止播放
	 */
	public void stop(){
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release(); 
			// Once released, the player is set to null, so the next play(String) creates a new
			// one.
			mediaPlayer = null;
			paused=false;
		}
	}

	/**
	 * <h3>Description</h3>播放时间
	 */
	public int getTotalTime(){
		// Whole seconds come from integer division: 65400 ms gives 65.
		return duration/1000; 
	}
	/**当前播放位置*/
	public int getPosition(){
		// The position is refreshed only while playing; otherwise the last saved value is
		// returned.
		if(mediaPlayer != null && mediaPlayer.isPlaying()){
			position = mediaPlayer.getCurrentPosition();
		}
		return position;
	}
	
	/**当初始化状态完成时*/
	public class playlistener implements MediaPlayer.OnPreparedListener{
		@Override
		public void onPrepared(MediaPlayer mp) { 
			mediaPlayer.start();
			paused = false;
		}
	}
}
