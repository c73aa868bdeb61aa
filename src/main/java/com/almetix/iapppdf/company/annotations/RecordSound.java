/*
 * Records sound in two ways: a MediaRecorder writes AMR to a file, or an AudioRecord on a worker
 * thread collects 16-bit stereo PCM at 22050 Hz into memory. The AudioRecord path runs
 * startRecord, then a thread that reads until stopRecord clears the volatile recording flag, then
 * the buffered bytes are stored for getRawData. The worker reports its outcome to the supplied
 * Handler with message codes 7 to 10, and it releases the AudioRecord when it finishes. While the
 * worker reads, it updates amplitudeEMA with a level derived from each buffer.
 */
package com.almetix.iapppdf.company.annotations;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**录制声音类*/
public class RecordSound {
	
	private final String TAG = "RecordSound";
    
    private MediaRecorder mediaRecorder = null;  
    private static final double SMOOTHING_FACTOR = 0.6;//用于EMA算法的变量 
    private double amplitudeEMA = 0;             //获取EMA值  

    // 音频源   
    private int audioSource = MediaRecorder.AudioSource.MIC; 
    // 设置文件采样率   
    public static int sampleRateInHz = 22050;
    // 设置音频的录制的声道CHANNEL_IN_STEREO为双声道，CHANNEL_CONFIGURATION_MONO为单声道   
    private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO; 
    /**
     * The public static channels, sampleRateInHz and bitSample values describe the PCM that the
     * AudioRecord path produces.
     */
    public static int channels = 2;
    // 音频数据格式:PCM 16位每个样本
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int bitSample = 16;// 这个是PCM 16位的
    // 录音状态
    private volatile boolean recording = false; 
    //中断处理
    private Handler handler;

	public RecordSound(Handler handler ){
		this.handler = handler;
	}
    /**<h3>Description</h3>录制开始
          * 输出文件必须包括全路径信息
          * @param outputFile  配置文件输出路径
          */
    public void start(String outputFile){
    	if(mediaRecorder == null){
    		mediaRecorder = new MediaRecorder();
    	}
    	// The source, format, encoder and output file are set again on every call, in the order
    	// MediaRecorder requires before prepare.
    	mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    	mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
    	mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        //录制到指定文件
        mediaRecorder.setOutputFile(outputFile);
        try {
			mediaRecorder.prepare();
	        mediaRecorder.start();
	        Log.d("bb", "startstart");
	        amplitudeEMA = 0;
		} catch (IllegalStateException e) {
			// On failure the recorder is released and set to null, so the next start builds a
			// fresh one.
			System.out.print(e.getMessage());
			mediaRecorder.release();
			mediaRecorder = null;
		} catch (IOException e) {
			System.out.print(e.getMessage());
			mediaRecorder.release();
			mediaRecorder = null;
		}
    }
    /**
     * <h3>Description</h3>停止录制，重置mediaRecorder
     */
    public void stop(){
    	if(mediaRecorder != null){
    		Log.d("bb", "start stop");
    	        mediaRecorder.stop();
    	        mediaRecorder.release();
    	        mediaRecorder = null;
    	     }
    }
    /**
     * <h3>Description</h3>录制暂停
     */
         public void pause(){
    	
    	 	if(mediaRecorder != null){      
    	 		// Before API level N there is no pause, so the recording is stopped and released
    	 		// instead, and the no-argument start cannot resume it.
    	 		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    	 			mediaRecorder.pause();
    	 		} else {
    	 			stop();
    	 		}
    	     }      
     } 

     /**
      * <h3>Description</h3>录制重新开始
      */
     public void start(){
    	 if(mediaRecorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){    	        
    	        mediaRecorder.resume();
    	        
    	     }
     }
     
     /**
      * <h3>Description</h3>最大录音幅度 
      */
     public double getAmplitude() {   	 
         // The peak amplitude is scaled by 2700, so a peak of 5400 gives 2.0.
         if(mediaRecorder != null)   
             return   (mediaRecorder.getMaxAmplitude()/2700.0);    	       
         else  
             return 0; 
       } 
     
     /**
      * <h3>Description</h3>声音声框条
      */
     public double getAmplitudeEMA()//获取声音高低  
     {  
         return amplitudeEMA;  
     }
     
     
     
     /**<h3>Description</h3>基于AudioRecorder的录音方式
    	        */   	
         /**
          * <h3>Description</h3>开始录音
          * 主方法,将音频按时间轴写入缓存
          */  
    public void startRecord(String filePath) {
    	
        amplitudeEMA = 0; //获取EMA值 
    	outputFileName = filePath;
        // The AudioRecord is created for each recording, because the worker releases it and sets
        // it to null when done.
        initAudioRecord();  //初始化AudioRecord
        if (audioRecord != null) {
            recording = true;
            new Thread(new RecordingRunnable()).start();//线程
        }
    }

    /**
     * <h3>Description</h3>停止录音 关闭 录音 流
     * 关闭该线程，但此方法立即返回，而不等待线程实际终止
     */
    public void stopRecord() {
        if (audioRecord != null) {
            // Only the flag is cleared here; the worker ends its current read, stores rawData and
            // then sends message 8.
            recording = false;
        }
    } 

    /**
     * <h3>Description</h3> 录制音频二进制数据
     */
    private byte[] rawData = null;
    /**
     * Returns null while a recording is in progress or after an IOException, because readAudioData
     * clears rawData first.
     */
    public byte[] getRawData(){
    	return this.rawData;
    }
     class RecordingRunnable implements Runnable {   	
            @Override
            public void run() { 
                    try {
                        audioRecord.startRecording();
                        // Message codes: 7 means the recorder stayed stopped after startRecording,
                        // 10 means the state was uninitialized, 8 means the read loop finished,
                        // and 9 carries an exception text.
                        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {	
                        	Message message = new Message();
                            message.obj = "录音停止，可能未开启录音权限或设备被占用" ;
                            message.what = 7;
                            handler.sendMessage(message);
                            return;	
                        }else if(audioRecord.getRecordingState() == AudioRecord.STATE_UNINITIALIZED){
                            Message message = new Message();
                            message.what = 10;
                            message.obj = "初始化失败" ;
                            handler.sendMessage(message);
                        }else{                             
    	                    readAudioData();
                        	Message message = new Message();                        	                    
	                        message.what = 8;
	                        handler.sendMessage(message);  	  
                        }                           
                    }catch (Exception e) {
                          Message message = new Message();
                          message.what = 9;
                          message.obj = e.toString();
                          handler.sendMessage(message);                   
	                 } finally {
                          if (audioRecord != null) {
                              audioRecord.release();
                              audioRecord = null;
                          }
	                 }
	            }
    }

     //文件输出路径  
    private static String outputFileName = "";
     private static String defaultFileName = ""; 
    private AudioRecord audioRecord;
    //缓冲区字节大小
    private int bufferSizeInBytes = 0;
    private void initAudioRecord(){   	    	
     	// The buffer is the platform minimum for 22050 Hz stereo 16-bit, and each read uses this
     	// same size.
     	bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,channelConfig, audioFormat);  	  	
     	audioRecord = new AudioRecord(audioSource,sampleRateInHz, channelConfig,audioFormat, bufferSizeInBytes);
    }  	     
    private void readAudioData() {   
    	byte[] audiodata = new byte[bufferSizeInBytes];
    	this.rawData = null;		                          
        try { 
            ByteArrayOutputStream bout = new ByteArrayOutputStream(1024*4);
        	while (recording) {    
		       int readsize = audioRecord.read(audiodata, 0,bufferSizeInBytes);   
		       int temp = 0;
		       // The level sums the squared byte values over the whole buffer, divides by the
		       // bytes read, then by 344, then halves the result. For example, a sum of 688000
		       // over 1000 bytes gives 688, then 2, then 1.
		       for(int i = 0;i<audiodata.length;i++){
		    	   temp+=(audiodata[i]*audiodata[i]);
		       }		     	     
		       float volume = (float) temp / readsize;
               int resultrms = (int) (volume / 344.0F);
               amplitudeEMA = Math.abs(resultrms)>>1; 				      
		       // Only reads that return a positive count are appended to the output buffer.
		       if(readsize>0)   
		           bout.write(audiodata,0,readsize);                     
        	}  
			bout.close();
			// The bytes are copied out only after the loop ends, when recording has been cleared.
			this.rawData = bout.toByteArray();
        } catch (IOException e) {
			 Log.e(TAG,e.toString());
        }  
        
    } 
}
