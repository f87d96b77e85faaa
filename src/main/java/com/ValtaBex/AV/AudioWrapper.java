/*
 * Records 8 kHz mono 16-bit microphone audio on a background thread into a list of 1600-byte
 * chunks, then on request replays that list to a CaptureAudioDataCallback at 20 ms intervals and
 * signals its end. StartAudioCapture and StopAudioCapture toggle mCaptureStoped, which also marks
 * the idle state, and Stop joins the thread so appending has finished before ProcessCaptureEnd
 * walks the list. Separately, ProcessAudioData plays PCM through a streaming AudioTrack only while
 * playback is enabled, and DisableAudioPlayer stops that track.
 */
package com.ValtaBex.AV;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class AudioWrapper implements AudioDataCallback{
	
	private AudioRecord mAudioRecorder = null;
	private AudioTrack mAudioTrack = null;
	private AudioCapture mCapture = null;
	/**
	 * True means idle: set in the constructor, cleared by StartAudioCapture, set again by
	 * StopAudioCapture; the capture loop reads it after every read.
	 */
	private volatile boolean mCaptureStoped = false;
	private CaptureAudioDataCallback mDataCb = null;
	private boolean mAudioPlayEnable = false;
	private Thread mCaptureThread;
	/**
	 * Replaced with a fresh list on each start, appended to by the capture thread and emptied by
	 * ProcessCaptureEnd.
	 */
	private ArrayList<ByteBuffer> audioList = null;

    /**
     * Bytes per read: 1600 bytes of 16-bit mono are 800 samples, 100 ms at 8000 Hz.
     */
    public static final int FRAME_COUNT = 1600;

	static final String LOG_TAG = "AudioWrapper";
	
	public interface CaptureAudioDataCallback {
		public int ProcessAudioData(byte[] pBuffer, int writeIndex, int writeSize);
		public int ProcessAudioDataStart(byte[] pBuffer, int writeIndex, int writeSize);
		public int ProcessAudioDataEnd();
	}
	
	public AudioWrapper() throws Exception
	{
		mCaptureStoped = true;
		mCapture = new AudioCapture();
		mCaptureThread = new Thread(mCapture, "Capture");
		
		int minBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if ((minBufferSize == AudioTrack.ERROR_BAD_VALUE) || (minBufferSize == AudioTrack.ERROR))
		{
			// Fallback when the size query fails: 320 bytes, giving an 8 * 320 = 2560-byte track
			// buffer.
			minBufferSize = 320;
		}
		else
		{
			Log.d(AudioWrapper.LOG_TAG, "Buffer Size is " + minBufferSize);
		}
		
		mAudioTrack = new AudioTrack(AudioManager.STREAM_SYSTEM,
									 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
									 AudioFormat.ENCODING_PCM_16BIT, minBufferSize*8, 
									 AudioTrack.MODE_STREAM);
	
	}
	
	public void SetDataCallback(CaptureAudioDataCallback cb)
	{
		mDataCb = cb;
	}
	
	public void EnableAudioPlayer(boolean enable)
	{
		mAudioPlayEnable = enable;
	}
	
	public int StartAudioCapture(){
	    // While capture runs this returns -1 and changes nothing; otherwise the list is reset
	    // before the thread can append to it.
	    if(mCaptureStoped) {
	    	audioList = new ArrayList<ByteBuffer> (); 
	    	mCaptureStoped = false;
	    	Log.i("", "Draco-------mCaptureThread-----" + mCaptureThread);
	    	Log.i("", "Draco------before if----mCapture===" + mCapture);
	    	// Stop nulls the thread because a finished Thread cannot be restarted, so a new
	    	// runnable and thread are built here.
	    	if( mCaptureThread == null){
	    		mCapture = new AudioCapture();
				mCaptureThread = new Thread(mCapture, "Capture");
				Log.i("", "Draco----after if---mCapture===" + mCapture);
				Log.i("", "Draco----after if---mCaptureThread===" + mCaptureThread);
	    	}
			
			Log.i("", "Draco---------mCaptureThread.isAlive-----=" + mCaptureThread.isAlive());
			
			if(!mCaptureThread.isAlive()){
			
				Log.d(AudioWrapper.LOG_TAG, "thread start");
				mCaptureThread.start();
				Log.i("", "Draco-----thread had start-----");
			}
			
	    } else 
	    	return-1;      //already running
		return 0;
	}
	
	public int StopAudioCapture(){
		Log.i("", "Draco------Neo:StopAudioCapture:" + mCaptureStoped);
	    if(!mCaptureStoped){
	    	mCaptureStoped = true;
	    	try {
	    		// Waits for the capture loop to finish its current read and release the recorder.
	    		mCaptureThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    	mCapture = null;
	    	mCaptureThread = null;
	    	return 0;  // audio capture stopped
	    } else {
	    	mCapture = null;
	    	mCaptureThread = null;
	    	return -1; // already stopped
	    }
	}
	
	/**
	 * Walks the chunks in recording order, sleeping 20 ms before each ProcessAudioDataStart call,
	 * so 10 chunks take at least 200 ms; then clears the list and calls ProcessAudioDataEnd once,
	 * but only if a list exists.
	 */
	public void ProcessCaptureEnd()
	{
		Log.e("myu", "ProcessCaptureEnd");
		if(audioList!=null)
		for(int j=0; j< audioList.size(); j++)
		{
			if(mDataCb != null)
			{
				// array() returns the whole 3200-byte backing array; the FRAME_COUNT length passed
				// on covers the 1600 bytes the read filled.
				byte []bytes =  audioList.get(j).array();
				Log.e("myu", "myaudio get" + bytes[0] + " " + bytes[1] + " " + bytes[2] + " " + bytes[3] );
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mDataCb.ProcessAudioDataStart(bytes,0, FRAME_COUNT);
			}
		}
		if( audioList != null) {
			audioList.clear();
			if(mDataCb != null)
				mDataCb.ProcessAudioDataEnd();
		}
	}
	
	private void ProcessCapture(){
		
		Log.i("", "Draco-----execute-----ProcessCapture()----");
		byte[] CapturePcmBuffer =  new byte[FRAME_COUNT*2];
		int ErrorCode = mAudioRecorder.read(CapturePcmBuffer, 0, FRAME_COUNT);
		if (ErrorCode == AudioRecord.ERROR_INVALID_OPERATION)
		{
			Log.d(AudioWrapper.LOG_TAG, "ERROR_INVALID_OPERATION");
		}

		// Negative results, including ERROR_INVALID_OPERATION, add nothing and the loop keeps
		// reading; on success the fresh array is wrapped with limit FRAME_COUNT and appended, so
		// every entry owns its own bytes.
		if (ErrorCode < 0) {
			Log.d(AudioWrapper.LOG_TAG, "ERROR_ReadAudio");
		}
		else
		{
			ByteBuffer tmpBuf = ByteBuffer.wrap(CapturePcmBuffer, 0, FRAME_COUNT);
			byte []bytes =  tmpBuf.array();
			Log.e("myu", "myaudio put" + bytes[0] + " " + bytes[1] + " " + bytes[2] + " " + bytes[3] );
			audioList.add(tmpBuf);
		}
	}

	class AudioCapture implements Runnable {
		public void run() {
	
			Log.i("", "Draco-----execute---AudioCapture  run---");
			int minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			if ((minBufferSize == AudioRecord.ERROR_BAD_VALUE) || (minBufferSize == AudioRecord.ERROR))
			{
				Log.d(AudioWrapper.LOG_TAG, "ERROR_BAD_VALUE");
			}
			else
			{
				Log.d(AudioWrapper.LOG_TAG, "Buffer Size is " + minBufferSize);
			}
			
			// Start capture...
			mAudioRecorder =  new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 10); 
			mAudioRecorder.startRecording();
			// At least one read happens, and the stop flag is checked only between reads, so Stop
			// waits for the read in progress.
			do {
				ProcessCapture();		
			} while (!mCaptureStoped);
			Log.d(AudioWrapper.LOG_TAG, "thread over");
			mAudioRecorder.stop();
			mAudioRecorder.release();
			mAudioRecorder = null;
		};
	} 
	
    protected void finalize() throws Throwable  
    {  
    	Log.i("", "Neo: AudioWrapper finalize");
        super.finalize();  
    }  
	
	/**
	 * Only stops the track; a later ProcessAudioData with playback enabled calls play again.
	 */
	public void DisableAudioPlayer(){
		mAudioTrack.stop();
	}

	@Override
	public int ProcessAudioData(byte[] pBuffer, int writeIndex, int writeSize) {
		Log.i("", "Draco-----execute-----ProcessAudioData()-------");
		
		// When disabled the data is discarded and 0 is still returned.
		if (mAudioPlayEnable) {
			if (mAudioTrack.getPlayState()!=AudioTrack.PLAYSTATE_PLAYING) {
				// Start playback immediately
				mAudioTrack.play();
			}
			
			// The following code lines implements a blocking audio playback.
			// To implement non-blocking, application has the option to 
			// poll the playback state and then write data if it detects a 
			// buffer underrun .... this is simple for application. However
			// the drawback is, by design AudioTrack class stops playback rather abruptly
			// when a application stops generating audio. OEM needs to consider 
			// including audio such as sil-frames or silence-frames.
			// note WriteSize must be even value and <= Buffersize;
			
			Log.d(AudioWrapper.LOG_TAG, "play Audio ...."+ writeIndex + writeSize);
	
			
			int pos = 0;
			int hwBufSize = 640;
	
			// Writes 640-byte pieces while more than 640 bytes remain, then the remainder: 1600
			// bytes go out as 640, 640 and 320. A write returning 0 or less ends the loop and
			// whatever is left goes to the final write.
			while (writeSize > hwBufSize) {
				int bytesWritten = mAudioTrack.write(pBuffer, writeIndex+pos, hwBufSize);    
				if (bytesWritten <= 0) {
					break;
				}
				pos += bytesWritten;
				writeSize -= bytesWritten;
			}
	
			mAudioTrack.write(pBuffer, writeIndex+pos, writeSize);
		}
		return 0;
	}

	@Override
	public int ProcessAudioDataStart(byte[] pBuffer, int writeIndex,
			int writeSize) {
		return 0;
	}

	@Override
	public int ProcessAudioDataEnd() {
		return 0;
	}

}
