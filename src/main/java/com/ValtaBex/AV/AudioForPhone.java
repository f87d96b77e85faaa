/*
 * Captures 8 kHz mono 16-bit PCM from the microphone on a background thread and hands each
 * 320-byte chunk to a registered CaptureAudioDataCallback, while its own ProcessAudioData plays
 * PCM through a streaming AudioTrack. Initialize starts the capture thread; release sets a
 * volatile flag, joins the thread and stops playback, and mStatus makes both calls return early
 * when already in that state. The recorder is created, drained and released on the capture thread,
 * while the track lives until finalize.
 */
package com.ValtaBex.AV;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class AudioForPhone implements AudioDataCallback{
	/**
	 * Bytes per read and per callback: 320 bytes of 16-bit mono are 160 samples, 20 ms at 8000 Hz.
	 * It is static and non-final, so changing it changes every instance.
	 */
	public static int FRAME_COUNT = 320;
	
	/**
	 * Written by release on the caller's thread and polled by the capture loop after every read,
	 * hence volatile.
	 */
	private volatile boolean mCaptureStoped = false;
	private Object mSynLock = null;
	private Timer timer = null;
	private MyTimerTask timer_task = null;
	private boolean  mStartWriteFlag = false;   
	private AudioRecord mAudioRecorder;
	private AudioTrack mAudioTrack;
	private int mStatus =0;
	
	private CaptureAudioDataCallback mDataCb = null;
			
	private AudioCapture mCapture = new AudioCapture();
	
	/**
	 * A finished Thread cannot be restarted, so release nulls this and Initialize builds a new one
	 * around the same AudioCapture.
	 */
	private Thread mCaptureThread = new Thread(mCapture, "Capture");
	
	public interface CaptureAudioDataCallback {
		public int ProcessAudioData(byte[] pBuffer, int writeIndex, int writeSize);
		public int ProcessAudioDataStart(byte[] pBuffer, int writeIndex, int writeSize);
		public int ProcessAudioDataEnd();
	}
	
	public AudioForPhone() throws Exception
	{	
		mSynLock = new Object();
		int minBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if ((minBufferSize == AudioTrack.ERROR_BAD_VALUE) || (minBufferSize == AudioTrack.ERROR))
		{
			Log.d("AudioTest", "ERROR_BAD_VALUE");
		}
		else
		{
			Log.d("AudioTest", "Buffer Size is " + minBufferSize);
		}
		
		
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
									 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
									 AudioFormat.ENCODING_PCM_16BIT, minBufferSize*20, 
									 AudioTrack.MODE_STREAM);
	
	}
	
	/**
	 * ProcessCapture reads this field on the capture thread for every chunk; chunks read while it
	 * is null are dropped.
	 */
	public void SetDataCallback(CaptureAudioDataCallback cb)
	{
		mDataCb = cb;
	}
	
	public int Initialize(){
		if(mStatus==1) return 0;	
		mStatus = 1;
		mStartWriteFlag = false;
	    mCaptureStoped = false;
		if( mCaptureThread == null)
			mCaptureThread = new Thread(mCapture, "Capture");
		if(!mCaptureThread.isAlive())
		{
			Log.d("AudioTest", "thread start");
			mCaptureThread.start();
		}
		mStartWriteFlag = true;
		return 0;
	} 
	
	public void release(){
		if(mStatus==0) return;
		mStatus = 0;
	    
	    mCaptureStoped = true;
	    Log.d("AudioTest", "release");
	    try {
			// Blocks until the capture loop finishes its current read, sees the flag and releases
			// the recorder, so the capture thread makes no callback after this returns.
			mCaptureThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	    mCaptureThread = null;	    
		Log.d("AudioTest", "release2");
	    
		if (mAudioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING) {
			// Stop playback
			mAudioTrack.stop();

		}
		mStartWriteFlag = false;
	}
		
	/**
	 * Pops the oldest queued buffer under mSynLock and calls the callback only after the lock is
	 * released, so the lock covers just the list access; with nothing queued it only logs.
	 */
	public class MyTimerTask extends TimerTask {
		public void run() {
			byte[] audio_buf=null;
			if(mStartWriteFlag)
			{
				synchronized(mSynLock)
				{
					if(mCaptureBuffer.size() > 0)
					 audio_buf = mCaptureBuffer.removeFirst();
					else
					 Log.e("AudioTest", "no buffer");
				}
				
				if(audio_buf!=null )
				{
					if(mDataCb!=null)
					{
						
						Log.d("AudioTest", "Process buffer");
						mDataCb.ProcessAudioData(audio_buf, 0, FRAME_COUNT);
					}
				}	
			}
		}
	}
	private LinkedList<byte[]> mCaptureBuffer = new LinkedList<byte[]>(); 
	
	private void ProcessCapture(){
		// The read asks for FRAME_COUNT bytes, so only the first 320 of these 640 bytes are
		// filled; a fresh array per read means a later read never overwrites what the callback
		// received.
		byte[] CapturePcmBuffer =  new byte[640];
		int ErrorCode = mAudioRecorder.read(CapturePcmBuffer, 0, FRAME_COUNT);
		if (ErrorCode == AudioRecord.ERROR_INVALID_OPERATION)	{
			Log.d("AudioTest", "ERROR_INVALID_OPERATION");
		}
	
		// Any negative result, including ERROR_INVALID_OPERATION, drops the chunk and the loop
		// simply reads again.
		if (ErrorCode < 0) {
			Log.d("AudioTest", "ERROR_ReadAudio");
			return;
		}
		else
		{
			if(mDataCb!=null)
			{
			  Log.d("AudioTest", "Process buffer");
			  mDataCb.ProcessAudioData(CapturePcmBuffer, 0, FRAME_COUNT);
			}
		}
	}

	
	class AudioCapture implements Runnable {
		public void run() {
		
			// The recorder gets ten times the platform minimum buffer; a failed size query is only
			// logged.
			int minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			if ((minBufferSize == AudioRecord.ERROR_BAD_VALUE) || (minBufferSize == AudioRecord.ERROR))
			{
				Log.d("AudioTest", "ERROR_BAD_VALUE");
			}
			else
			{
				Log.d("AudioTest", "Buffer Size is " + minBufferSize);
			}
			
			// Start capture...
			mAudioRecorder =  new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 10); 
			mAudioRecorder.startRecording();
			// The do-while performs at least one read even if release already set the flag, and
			// the flag is seen only after a read returns.
			do {
				ProcessCapture();		
			} while (!mCaptureStoped);
			Log.d("AudioTest", "thread over");
			mAudioRecorder.stop();
			mAudioRecorder.release();
			mAudioRecorder = null;
		};
	} 
	
    protected void finalize() throws Throwable  
    {  
    	// Runs when the object is collected; release only stops the track, so this is where it is
    	// released.
    	mAudioTrack.stop();
    	mAudioTrack.release();
    	mAudioTrack = null;
        super.finalize();  
    }  
	
	@Override
	public int ProcessAudioData(byte[] pBuffer, int writeIndex, int writeSize) {
		// Restarts the track on the first write after construction or after release stopped it;
		// writeSize bytes from writeIndex are then queued in MODE_STREAM.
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

		mAudioTrack.write(pBuffer, writeIndex, writeSize);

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
