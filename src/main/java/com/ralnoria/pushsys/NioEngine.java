/*
 * Runs one background thread that waits on a single Selector for non-blocking socket channels and
 * passes connect, write and read readiness to the EventHandler attached to each key. Start must be
 * given a Service first, since every dispatch uses it to hold a partial wake lock and a Wi-Fi lock
 * around the handler call. The worker's select and RegisterChannel both take mLock. Stop joins the
 * worker before closing and dropping the selector, so a later Start opens a new one.
 */
package com.ralnoria.pushsys;

import android.app.Service;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

public class NioEngine {
	private static NioEngine instance = null;
	private ServiceThread mServiceThread;
	private Object mLock = new Object();
	private static  Service mService = null;

	public Selector selector;
	
	/**
	 * Non-blocking mode is required before the channel can be registered with a Selector; register
	 * throws IllegalBlockingModeException otherwise.
	 */
	public static SocketChannel CreateChannel() throws IOException{
		SocketChannel channel = SocketChannel.open();
        channel.configureBlocking(false);
		
		return channel;
	}

	public NioEngine() {
		try {
			selector = Selector.open();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

	public static NioEngine Instance() {
		if (instance == null) {
			instance = new NioEngine();
		}
		return instance;
	}

	/**
	 * Calling this again while the worker runs only replaces the stored Service. A worker is
	 * created only when none exists, and the selector is reopened only if Stop set it to null.
	 */
	public void Start(Service service) throws IOException {
		mService = service;
		
		if (selector == null) {
			selector = Selector.open();
		}

		if (mServiceThread == null) {
			mServiceThread = new ServiceThread();
			mServiceThread.start();
		}
	}

	/**
	 * Retries the join whenever the caller is interrupted, so this returns only after the worker
	 * has ended. Closing the selector afterwards invalidates every key still registered with it.
	 */
	public void Stop() {
		Log.e("PushMessageService","NioEngine Stop");

		if (mServiceThread != null) {
			while (true) {
				Log.e("PushMessageService","NioEngine Stop1");
				try {
					mServiceThread.StopThread();
					mServiceThread = null;
					Log.e("PushMessageService","NioEngine Stop2");
					break;
				} catch (InterruptedException e) {
					Log.e("PushMessageService","NioEngine Stop3");
					e.printStackTrace();
				}
			}

		}
		Log.e("PushMessageService","NioEngine Stop4");
		if (selector != null) {
			Log.e("PushMessageService","NioEngine Stop5");
			try {
				selector.wakeup();
				selector.close();
				Log.e("PushMessageService","NioEngine Stop6");
			} catch (IOException e) {
				Log.e("PushMessageService","NioEngine Stop7");
				e.printStackTrace();
			}

			selector = null;

		}
		Log.e("PushMessageService","NioEngine Stop End");
	}

	/**
	 * Returns null when the engine is stopped or sc is null. The attachment must be an
	 * EventHandler, because _do_process casts it for every ready key.
	 */
	public SelectionKey RegisterChannel(SocketChannel sc,int direction, Object attachment) throws ClosedChannelException
	{
		SelectionKey key = null;
		System.out.println("register channel");
		// Without this wakeup the call would wait for the worker's select, up to its 10 second
		// timeout, to release mLock.
		if (selector != null)
			selector.wakeup();
		
		System.out.println("register channel lock"+mLock);
		synchronized(mLock)
		{
			System.out.println("register channel lock ok"+mLock);
			System.out.println("register channel a");
			if(selector != null && sc != null)
				key = sc.register(selector, direction, attachment);
			System.out.println("register channel b");
		}
		System.out.println("register channel unlock"+mLock);
		System.out.println("register channel"+direction);
		return key;
	}
	
	
	private class ServiceThread extends Thread {
		private boolean mbStop = false;
		public ServiceThread() {
		}
		
		/**
		 * Must not be called from the worker itself, because join waits for run to return. The
		 * wakeup ends the current select early, so the next pass returns -1 and sees the flag.
		 */
		public void StopThread() throws  InterruptedException
		{
			mbStop = true;
			if(selector != null)
				selector.wakeup();
			join();
		}
		/**
		 * The stop flag is checked only after a pass that handled nothing or failed. Such passes
		 * sleep 200 ms before selecting again, while passes that handled a key loop at once.
		 */
		public void run() {

			while(true)
			{
				
			int retValue;
					Log.e("myu","_do_process start");
				retValue = _do_process();
				
				Log.e("myu","_do_process end");
				if(retValue < 0)
				{
					if(mbStop)
					{
						System.out.println("service thread exit.");
						break;
					}
					
					Log.e("myu","_do_process sleep");

					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Returns -1 when no key was handled or an exception was thrown. Otherwise it returns 0, 1 or
	 * 2 for connect, write or read, taken from the last key handled; a pass handling a read key
	 * and then a connect key returns 0.
	 */
	public int _do_process()
	{
		int retValue = -1;
		int retSelect;
		try {
			Log.e("myu","_do_process lock"+mLock);
			Iterator<?> ite = null;
			synchronized(mLock)
			{
				Log.e("myu","_do_process lock ok "+mLock);
				retSelect = selector.select(10*1000);
				Log.e("myu","retSelect "+retSelect);
				if(retSelect > 0) {
					ite = selector.selectedKeys().iterator();
				}
			}
			
	        if(ite != null)
	        {
	        	while (ite.hasNext()) {
					SelectionKey key = (SelectionKey) ite.next();
					// The selector never removes keys from its selected set, so without this the
					// key would be handled again on the next pass.
					ite.remove();
					System.out.println("has key."+key.interestOps());
					if (key.isValid() == false) {
						System.out.println("has key in valid. ");
						continue;
					} else if (key.isConnectable()){// 连接服务端成功，准备开启发送数据
						PowerManager.WakeLock wl = ((PowerManager)mService.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NioEngine");
						wl.acquire();
						WifiManager.WifiLock wifiLock = ((WifiManager)mService.getSystemService(Context.WIFI_SERVICE)).createWifiLock("NioEngine");
						wifiLock.acquire();

						SocketChannel channel = (SocketChannel) key.channel();
						if (channel.isConnectionPending()) {
						try {
							channel.finishConnect();
						} catch (IOException e1) {
							e1.printStackTrace();
						}

						}
							
						EventHandler h = (EventHandler)key.attachment();
						try {
							h.OnConnected(channel.isConnected()?0:-1, key);
						} finally {
							wifiLock.release();
							wl.release();
						}
						retValue = 0;
					}else if (key.isWritable()) {//成功发送数据，准备接收服务端返回的数据
						SocketChannel channel = (SocketChannel) key.channel();
						EventHandler h = (EventHandler)key.attachment();
						PowerManager.WakeLock wl = ((PowerManager)mService.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NioEngine");
						wl.acquire();
						WifiManager.WifiLock wifiLock = ((WifiManager)mService.getSystemService(Context.WIFI_SERVICE)).createWifiLock("NioEngine");
						wifiLock.acquire();
						try {
							// While OP_WRITE stays in the key's interest set, a connected socket
							// is normally writable, so select returns at once on every pass.
							h.OnWrite(key);
						} finally {
							wifiLock.release();
							wl.release();
						}
						retValue = 1;
					}else if (key.isReadable()) {//成功接收服务器发送过来的数据
						SocketChannel channel = (SocketChannel) key.channel();
						EventHandler h = (EventHandler)key.attachment();
						PowerManager.WakeLock wl = ((PowerManager)mService.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NioEngine");
						wl.acquire();
						WifiManager.WifiLock wifiLock = ((WifiManager)mService.getSystemService(Context.WIFI_SERVICE)).createWifiLock("NioEngine");
						wifiLock.acquire();
						try {
							h.OnRead(key);
						} finally {
							wifiLock.release();
							wl.release();
						}
						retValue = 2;
					} 
	        	}
	        }
            Log.e("myu","_do_process unlock"+mLock);
		} catch(Exception e)
		{
			e.printStackTrace();
		}
    
        return retValue;	
	}
}
