/*
 * Draws raw RGB565 frames onto a remote SurfaceHolder's canvas, picking the resolution from the
 * byte count and scaling a source rectangle of a reusable Bitmap into a destination rectangle of
 * the surface. Digital zoom changes those rectangles: positive steps crop the source, negative
 * steps shrink the destination over a black background. setSurfaceHolder must supply the surface
 * before frames are drawn or a negative zoom is set, since the destination rectangles come from
 * it. Drawing and zoom are synchronized on the instance, and the bitmap is locked while copied or
 * drawn.
 */
package com.ValtaBex.AV;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.ValtaBex.Core.ErrorCode;

import java.nio.ByteBuffer;

import my.fun.cam.account_wiseye.R;

public class VideoForPhone implements VideoDataCallback {

	private SurfaceHolder mPreviewSurface = null;
	private SurfaceHolder mRemoteVideoSurface = null;
	private int mCaptureW = 176;
	private int mCaptureH = 144;
	private Camera mCamera = null;
	private ByteBuffer  mVideoDataBuffer = null;
	private int mFrameCount = 0;
	private int mDigitalZoom = 0;
	/**
	 * rect_src is the full frame and its right edge doubles as the current-width marker; mWorkRect
	 * is the cropped part that gets drawn and mWorkRectDst the surface area it is drawn into.
	 */
	private Rect rect_src = null;
	private Rect rect_dst = null;
	private Rect mWorkRect = null;
	private Rect mWorkRectDst = null ;
	private Bitmap m_VideoFrame;
	    
	public interface CaptureVideoCallback {
		public int ProcessCaptureVideoData(byte[] VideoFrame);
	}
	
	public void setSurfaceHolder(SurfaceHolder remote){
		Log.i("", "Neo: setSurfaceHolder in setSurfaceHolder");
		mRemoteVideoSurface = remote;
		
		// The surface frame is read only here, so a later size change is picked up only by calling
		// this again.
		if( mRemoteVideoSurface != null )
		{
			rect_dst = mRemoteVideoSurface.getSurfaceFrame();
	 		mWorkRectDst = new Rect(rect_dst);
		}
	}
	
	public VideoForPhone(int CaptureW, int CaptureH) {
		
		Log.i("", "Neo:Enter VideoForPhone 2 parms");
		mCaptureW = CaptureW;
		mCaptureH = CaptureH;
		
		if( mRemoteVideoSurface != null )
		{
			Log.i("", "Neo: mRemoteVideoSurface != null");
			rect_dst = mRemoteVideoSurface.getSurfaceFrame();
	 		mWorkRectDst = new Rect(rect_dst);
		}else{
			Log.i("", "Neo: mRemoteVideoSurface == null");
		}
		
		// Starts at 320x240 to match rect_src; ProcessVideoData replaces it when the frame size
		// changes.
		m_VideoFrame = Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565);
		mVideoDataBuffer = null;
		// 1280*720*3 = 2,764,800 bytes, the same cap ProcessVideoData applies to size.
		mVideoDataBuffer = ByteBuffer.allocate(1280 * 720 * 3);
		rect_src = new Rect(0, 0, 320, 240);
 		mWorkRect = new Rect(rect_src);
 		Log.i("", "Neo:Exit VideoForPhone");
	}
	
	public void finalize() throws Throwable{
		Log.i("", "Neo: VideoForPhone finalize");
		super.finalize();
		mVideoDataBuffer = null;
	}
	
	public VideoForPhone() {
		this(176, 144);
	}
	public Bitmap getCurrentVideoFrame(){
		synchronized( m_VideoFrame){
		     // Copies under the bitmap's lock so the snapshot does not overlap a copy into that
		     // same bitmap.
		     return  Bitmap.createBitmap(m_VideoFrame);
		}
	}
	public synchronized void SetVideoPlayDigitalZoom(int times){
		// Equal values are ignored, so repeating the current zoom resets nothing; values outside
		// -6..6 change nothing.
		if( mDigitalZoom != times )
		{
			if (times >= 0 && times <= 6){
				 mDigitalZoom = times;
				 // Crops times/8 of each dimension, half per side: times 2 on 320x240 gives t = 40
				 // and 30, so the source becomes 40..280 by 30..210.
				 int t = rect_src.width() * mDigitalZoom / 8 / 2;
				 mWorkRect.left = rect_src.left + t;
				 mWorkRect.right = rect_src.right - t;

				 t = rect_src.height() * mDigitalZoom / 8 / 2;
				 mWorkRect.top = rect_src.top + t;
				 mWorkRect.bottom = rect_src.bottom - t;

			}
			// Zero passes both range checks, so 0 restores both rectangles to full size. Negative
			// steps shrink the destination by the same eighths: -2 on an 800-wide surface leaves
			// 100 px margins left and right.
			if (times <= 0 && times >= -6){
					
				mDigitalZoom = times;
				int tmp = Math.abs(times);
				int t = rect_dst.width() * tmp / 8 / 2;
				mWorkRectDst.left = rect_dst.left + t;
				mWorkRectDst.right = rect_dst.right - t;

				t = rect_dst.height() * tmp / 8 / 2;
				
				mWorkRectDst.top = rect_dst.top + t;
				mWorkRectDst.bottom = rect_dst.bottom - t;				

			}
		}
	}
	
	public synchronized int ProcessVideoData( byte[] data, int offset, int size){
		Log.d("VIDEOCALL", "Video Frame Play: " + size);
		// Without a surface, or with a frame above the buffer capacity, nothing is drawn and 0 is
		// returned.
		if( mRemoteVideoSurface != null && size <=1280*720*3)
		{
			Canvas cas = mRemoteVideoSurface.lockCanvas();
			if( cas != null )
				{
				// A negative size is a status, not data: -101 draws the resolution error text in
				// yellow at the centre of rect_dst on black, and other negative values post the
				// canvas unchanged.
				if (size < 0)
				{
					// Draw the error message...
					if (size == -101) 
					{
						int x = rect_dst.centerX();
						int y = rect_dst.centerY();
						String text = ErrorCode.CodeMessage(R.string.ERRSTR_MEDIA_ERROR_RESOLUTION);
						Paint p = new Paint();
						p.setTextAlign(Align.CENTER);
						p.setTextSize(32);
						p.setColor(Color.YELLOW);
						cas.drawColor(Color.BLACK);
						cas.drawText(text, x, y, p);
					}
				} 
				else 
				{
					// Copied to offset 0 and rewound so copyPixelsFromBuffer starts at the frame's
					// first byte.
					mVideoDataBuffer.put( data, offset, size);
					mVideoDataBuffer.position(0);
				
					
					// Each branch matches width*height*2 bytes, e.g. 320*240*2 = 153,600. On a
					// size change the source rectangle, crop and bitmap are rebuilt and zoom
					// returns to 0; with a negative zoom the canvas is first filled black so the
					// margins around the shrunken destination are painted.
					if(  size == 320*240*2 )
					{
						if( rect_src.right != 320 )
						{
							rect_src.set(0, 0, 320, 240);
							mWorkRect.set(rect_src);
							SetVideoPlayDigitalZoom(0);
							m_VideoFrame = Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565); 

						}
						if( mDigitalZoom < 0)
							cas.drawColor(Color.BLACK);
						
					}else if( size == 640*480*2 )
					{
						if( rect_src.right != 640 )
						{
							rect_src.set(0, 0, 640, 480);
							mWorkRect.set(rect_src);
							SetVideoPlayDigitalZoom(0);
							m_VideoFrame = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);

						}
						if( mDigitalZoom < 0)
							cas.drawColor(Color.BLACK);
						
					}else if( size == 1280*720*2 )
					{
						if( rect_src.right != 1280 )
						{
							rect_src.set(0, 0, 1280, 720);
							mWorkRect.set(rect_src);
							SetVideoPlayDigitalZoom(0);
							m_VideoFrame = Bitmap.createBitmap(1280, 720, Bitmap.Config.RGB_565);

						}
						if( mDigitalZoom < 0)
							cas.drawColor(Color.BLACK);
						
					}else if( size == 720*576*2 )
					{
						if( mDigitalZoom < 0)
							cas.drawColor(Color.BLACK);
						if( rect_src.right != 720 )
						{
							rect_src.set(0, 0, 720, 576);
							mWorkRect.set(rect_src);
							SetVideoPlayDigitalZoom(0);
							m_VideoFrame = Bitmap.createBitmap(720, 576, Bitmap.Config.RGB_565);

						}
						
					}else if( size == 352*240*2 )
					{
						if( mDigitalZoom < 0)
							cas.drawColor(Color.BLACK);
						if( rect_src.right != 352 )
						{
							rect_src.set(0, 0, 352, 240);
							mWorkRect.set(rect_src);
							SetVideoPlayDigitalZoom(0);
							m_VideoFrame = Bitmap.createBitmap(352, 240, Bitmap.Config.RGB_565);

						}
						
					}
					
					//Data format: RGB565, size = width * height * 2
				    //example: for QVGA: 320*240*2
					synchronized( m_VideoFrame )
					{
					     // Loads the bitmap from the buffer, rewinds the buffer for the next
					     // frame, then draws the mWorkRect part scaled into mWorkRectDst.
					     m_VideoFrame.copyPixelsFromBuffer( mVideoDataBuffer);
					     mVideoDataBuffer.position(0);
					     cas.drawBitmap(m_VideoFrame, mWorkRect, mWorkRectDst, null);
					}
					
				}
				// Any exception from posting is swallowed; the method returns 0 in every case.
				try {
					mRemoteVideoSurface.unlockCanvasAndPost(cas);
				} catch (Exception e) {
				}
			}
		}
		return 0;
	}
}
