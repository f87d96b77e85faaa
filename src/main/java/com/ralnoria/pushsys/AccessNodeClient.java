/*
 * Keeps one TCP connection to a push access node, exchanging frames made of an 8-byte binary
 * header and a JSON text body. StartClient opens the socket and starts a receive thread, which
 * reads each frame. Push frames go straight to the CommCallback. Any other frame is stored in
 * mMessageHead/mMessageBody and wakes the request thread that is waiting on lock.
 * RequestAccessServer must succeed (result 0) before the heartbeat timer is scheduled, and every
 * read, heartbeat or protocol failure is reported through OnCommunicationError.
 */
package com.ralnoria.pushsys;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AccessNodeClient
{
	
	/**
	 * Values of the header command byte. Acknowledgements sent by MakeSureMessage reuse
	 * _MSG_TYPE_PUSHMSG, with the sequence of the push being acknowledged.
	 */
	public static final int _MSG_TYPE_AUTH = 0x31;
	public static final int _MSG_TYPE_APPCHANNEL = 0x32;
	public static final int _MSG_TYPE_PUSHMSG = 0x33;
	public static final int _MSG_TYPE_HEART = 0x34;
	/**
	 * Milliseconds a request waits on lock for its response before validating whatever was stored.
	 */
	private static final long _MSG_RES_TIMEOUT = 15000;
	private static final String HMAC_SHA1 = "HmacSHA1";
	public static final String _OS_TYPE = "pc-windows";
	/**
	 * Both methods are called from the receive thread or the heartbeat timer thread, never from
	 * the thread that made a request. Error ids are -1 for I/O, -2 for a missed heartbeat and -3
	 * for an invalid message.
	 */
	public static interface CommCallback
	{
		void OnCommunicationError(int error_id);
		void OnRecvPushMessage(String msg_body, int sequence);
	}
	
	/**
	 * Runs on the Timer thread, first right after a successful authentication and then every 40
	 * seconds.
	 */
	private class HeartTask extends TimerTask
	{
		@Override
		public void run() 
		{
			try 
			{
				SendHeartBeat();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				// communication error
				ProcessCommError(-1);
			}
		}
	}
	
	// 0 = closed, 1 = started
	private volatile int 	mStatus;
	private Socket 	m_Socket;
	private String mAccessNodeURI;
	private int mAccessNodePort;
	private CommCallback mCommCallback;
	private Timer mHeartBeatTimer;
	
	/**
	 * Pre-incremented for each request, so the first frame after StartClient carries 1. As a short
	 * it wraps from 32767 to -32768, which writeShort sends as 0x8000 and readUnsignedShort reads
	 * back as 32768.
	 */
	private short mMessageSequence;
	/**
	 * Monitor shared by request methods, SendHeartBeat, MakeSureMessage and the receive thread.
	 * Requests send and wait while holding it, and the receive thread notifies through it.
	 */
	private Object lock = new Object();	
	/**
	 * Last non-push frame read by the receive thread. Request methods clear both fields before
	 * sending so they can tell whether their response arrived.
	 */
	private MessageHead mMessageHead;
	private String mMessageBody;
	/**
	 * Cleared when a heartbeat is sent and set again when its reply is read. If it is still false
	 * at the next timer tick, a -2 error is reported.
	 */
	private boolean mbHeartBeatRes = true;
	private RecvThread mRecvThread;
	
	private class RecvThread extends Thread
	{
		private volatile boolean mbStop = false;
		
		/**
		 * Only sets the flag, so the loop ends after its current iteration. A read blocked on the
		 * socket ends when CloseClient closes that socket.
		 */
		public void StopThread() throws InterruptedException
		{
			mbStop = true;
		}
		
		@Override
		public void run()
		{	
			boolean bError;
			
			do
			{
				bError = false;
				try {		
					// A non-zero result means the client is not started. The 500 ms sleep keeps
					// the loop from spinning until StartClient sets mStatus to 1.
					int ret = _do_socket_thread();					
					if (ret != 0)
					{
						try
						{
							//wait a little with no data on socket.
							Thread.sleep(500);
						}
						catch (InterruptedException e) 
						{
							e.printStackTrace();
						}		
					}
				} catch (InvalidateMessageException e) {
					bError = true;
					// invalid message
					ProcessCommError(-3);
				} catch (IOException e) {
					bError = true;
					// communication error
					ProcessCommError(-1);
				} catch (Exception e) {
					bError = true;
					ProcessCommError(-1);
				}
				
				// Any error while reading closes the client, which also stops this thread.
				// StartClient starts a new one when it reconnects.
				if (bError)
				{
					//need reset the connection.
					CloseClient();
				}
				
			}while(this.mbStop == false);
			System.out.println("thread:" + this.getId() + "exit.");
		}	
	}
	
	
	/**
	 * Stops the receive thread if the client is collected without CloseClient having been called.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		if (null != mRecvThread)
		{

			mRecvThread.StopThread();
			mRecvThread = null;
		}
		super.finalize();
	}
	
	/**
	 * Safe to call repeatedly. Socket and timer are only touched while started, but the socket
	 * reference and receive thread are always dropped, so a later StartClient creates a fresh
	 * thread.
	 */
	synchronized public void CloseClient()
	{
		if (mStatus == 1)
		{
			System.out.println("close......");
			try 
			{		
				if (null != m_Socket)
					m_Socket.close();			

			} catch (IOException e) {
				e.printStackTrace();
			}
			mStatus = 0;
			
			if (null != mHeartBeatTimer)
			{
				mHeartBeatTimer.cancel();
				mHeartBeatTimer = null;
			}
		}
		// With the socket null, SendData silently sends nothing, so a heartbeat or request after
		// closing produces no output.
		m_Socket = null;
		
		if (null != mRecvThread)
		{
			try
			{
				mRecvThread.StopThread();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			mRecvThread = null;
		}
	}
	
	/**
	 * readFully blocks until exactly msg_len bytes arrive. The bytes are decoded with the platform
	 * default charset. A msg_len of 0 yields an empty string rather than null.
	 */
	private String _wait_msg_body(int msg_len) 
	{
        String body = null;
        
        try 
        {
	        InputStream is = m_Socket.getInputStream();
	        DataInputStream dis = new DataInputStream(is);
	        byte[] buf = new byte[msg_len];
	        dis.readFully(buf);
	        body = new String(buf);	        
        } catch (IOException e) {
			e.printStackTrace();
			body = null;
		}
        
        return body;
	}

	/**
	 * Reads the 8-byte header in network byte order: version (2 bytes), command (1), sequence (2),
	 * remark (1) and body length (2). Any I/O failure, including end of stream, returns null.
	 */
	private MessageHead _wait_msg_header()
	{
		MessageHead h = null;
        
        try 
        {
	        InputStream is = m_Socket.getInputStream();
	        DataInputStream dis = new DataInputStream(is);
	        
	        h = new MessageHead();
	        
	        h.version = dis.readUnsignedShort();
	        h.command = dis.readByte();
	        h.seq = dis.readUnsignedShort();
	        h.remark = dis.readByte();
	        h.msg_len = dis.readUnsignedShort();
        } catch (IOException e) {
			e.printStackTrace();
			h = null;
		}
                
        return h;	
	}
	/**
	 * Handles one frame per call: it returns -1 when not started, returns 0 after dispatching a
	 * frame, and throws IOException when the header or body cannot be read.
	 */
	public int _do_socket_thread() throws  IOException, InvalidateMessageException
	{
	
        if (mStatus == 0)
        {
        	//return indicate should wait some time.
        	return -1;
        }
			        
        MessageHead h = _wait_msg_header();
        if (null == h)
        	throw new IOException();
        
        System.out.println("HEAD:" + h.toString());
        
        //wait msg body now.
        String msg_body = _wait_msg_body(h.msg_len);
        if (null == msg_body)
        	throw new IOException();
        
        System.out.println("BODY:" + msg_body);
        
        if (h.command == _MSG_TYPE_PUSHMSG)
        {
        	ProcessPushMessage(msg_body, h);
        }
        else
        {
        	ProcessResponse(msg_body, h);
        }


		return 0;
	}
	
	/**
	 * Runs on the receive thread. Heartbeat replies are handled here directly, while every other
	 * response just wakes the request waiting on lock.
	 */
	public void ProcessResponse(String msg_body, MessageHead h) throws  IOException, InvalidateMessageException
	{
        mMessageHead = h;
        mMessageBody = msg_body;
        if (mMessageHead.command == _MSG_TYPE_HEART)
        {
        	// The flag is set before parsing, so the next heartbeat is sent even if this body
        	// fails validation.
        	mbHeartBeatRes = true;
  	        HeartbeatResponse res = new HeartbeatResponse();
        	WaitHearbeatResponse((HeartbeatResponse)res);			        	
        }
        else
        {        	        	        	
        	synchronized (lock)
        	{
		        lock.notify();
		   		System.out.println("nofity thread.");
        	}
        }
		
	}
	
	public void ProcessPushMessage(String msg_body, MessageHead h)
	{
		getmCommCallback().OnRecvPushMessage(msg_body, h.seq);
	}
	/**
	 * Notifying first wakes any request blocked in lock.wait, so it fails at once instead of
	 * waiting for the 15 s timeout.
	 */
	public void ProcessCommError(int error_id)
	{
		synchronized (lock)
		{
			lock.notify();
		}
        getmCommCallback().OnCommunicationError(error_id);

	}
	
	/**
	 * Only stores settings. No connection is made until StartClient.
	 */
	public AccessNodeClient(String uri, int port, CommCallback call)
	{
		setmAccessNodePort(port);
		setmAccessNodeURI(uri);
		setmCommCallback(call);
		
		mStatus = 0;
	}
	
	/**
	 * Returns 0 once connected and -1 if the host is unknown or the connect fails. In that case
	 * mStatus stays 0 and the call may be retried.
	 */
	synchronized public int StartClient() throws StatusException
	{
		int re = 0;
		
		if (mStatus != 0)
		{
			throw new StatusException("aleady start.");
		}
		try {
			m_Socket = new Socket(getmAccessNodeURI(), getmAccessNodePort());
			mMessageSequence = 0;
			mbHeartBeatRes = true;
			
			//start tasks, receiving thread and heart beart timer task.
			 
			
			if (null == mRecvThread)
			{
				mRecvThread = new RecvThread();
				mRecvThread.start();
			}

			if (null == mHeartBeatTimer)
				mHeartBeatTimer = new Timer();
									
			mStatus = 1;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			re = -1;
		} catch (IOException e) {
			re = -1;
			e.printStackTrace();
		}
		
		return re;
	}
	
	/**
	 * Any StatusException comes from StartClient, because CloseClient always leaves mStatus at 0
	 * first.
	 */
	public int ResetClient() throws StatusException
    {
		
		CloseClient();
            //start client again.
        return StartClient();
    }
	
	/**
	 * Sends an authentication frame and blocks up to 15 s for the reply. Returns null on I/O
	 * failure, an invalid or missing reply, or interruption. Otherwise it returns a response whose
	 * result was parsed from the body.
	 */
	public AuthenticationResponse RequestAccessServer(String dev_key, boolean redirect) throws InvalidKeyException, NoSuchAlgorithmException
	{
        String msg = _construct_auth_msgbody(dev_key, redirect);
        int msg_data_len = msg.getBytes().length;
        AuthenticationResponse res = null;
		try 
		{
			synchronized (lock) 
			{
				mMessageHead = null;
				mMessageBody = null;
				byte[] head = this._construct_message_header(AccessNodeClient._MSG_TYPE_AUTH, msg_data_len);			
				SendRawMessage(head, msg);					
				// wait releases lock while blocked, so the receive thread can enter
				// ProcessResponse and notify. The head and body are cleared before sending, so on
				// timeout they are empty or hold a response of another type, which the checks reject.
				lock.wait(_MSG_RES_TIMEOUT);
				//process response
				res = new AuthenticationResponse();
				WaitAuthResponse((AuthenticationResponse)res);
				if (res.getResult() == 0)
				{
					
					System.out.println("schedule timer for heart.");
					// Delay 0 sends the first heartbeat immediately, then one every 40000 ms.
					mHeartBeatTimer.scheduleAtFixedRate( (new HeartTask()), 0, 40000);
				}
			}			
			
		} catch (IOException e) {
			e.printStackTrace();
			res = null;			
		} catch (InvalidateMessageException e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			res = null;
		} catch (InterruptedException e) {
			e.printStackTrace();
			res = null;
		}
        
        return res;
	}
	
	/**
	 * Writes the header and then the body as separate writes. A null body sends a header-only
	 * frame, as heartbeats do.
	 */
	private void SendRawMessage(byte[] head, String msg) throws IOException
	{
	
		SendData(head);			
		if (null != msg)
		{
			SendData(msg.getBytes());
		}
		
	}
	/**
	 * Same send, wait and validate pattern as RequestAccessServer. It returns null on failure and
	 * schedules nothing.
	 */
	public AppChannelResponse RequestSetAppChannel(String app_id, String op)
	{
        String msg = _construct_appchannel_msgbody(app_id, op);
        int msg_data_len = msg.getBytes().length;
        AppChannelResponse res = null;;
		try 
		{
			synchronized (lock) 
			{
				mMessageHead = null;
				mMessageBody = null;
				byte[] head = _construct_message_header(AccessNodeClient._MSG_TYPE_APPCHANNEL, msg_data_len);			
				SendRawMessage(head, msg);									
				//process response
				lock.wait(_MSG_RES_TIMEOUT);

				res = new AppChannelResponse();				
				WaitAppChannelResponse((AppChannelResponse)res);					
			}		
		} catch (IOException e) {
			res = null;
			e.printStackTrace();
		} catch (InvalidateMessageException e) {
			res = null;
			e.printStackTrace();
		} catch (InterruptedException e) {
			res = null;
			e.printStackTrace();
		}
        
        return res;
    
	}
	/**
	 * Requires a stored reply with version 0xFEFC and command _MSG_TYPE_APPCHANNEL, then reads the
	 * integer "result" from the JSON body.
	 */
	private void WaitAppChannelResponse(AppChannelResponse res) throws InvalidateMessageException
	{
        if (null == mMessageHead || null == mMessageBody)
            throw new InvalidateMessageException("connection problem.");
        
        // protocol version 0xFEFC
        if (65276 != mMessageHead.version)
            throw new InvalidateMessageException("message hear version not right.");
        
        if (mMessageHead.command != _MSG_TYPE_APPCHANNEL)
            throw new InvalidateMessageException("message cmd type not right." + (int) mMessageHead.command);
	        
        String msg_str = mMessageBody;
    
    	JsonReader reader = new JsonReader(new StringReader(msg_str));
    	JsonElement jsonELe = new JsonParser().parse(reader);    	
    	JsonObject json = jsonELe.getAsJsonObject();
    	
    	if(null == json)
            throw new InvalidateMessageException("message hear version not right.");
        
        int result = json.get("result").getAsInt();
        res.setResult( result );	
	}
	
	/**
	 * Produces {"op_type":op,"appids":[app_id]}. It returns null if the writer throws.
	 */
	private String _construct_appchannel_msgbody(String app_id, String op)
	{
		StringWriter json_str;
		JsonWriter writer; 
		String result = null;
		
		json_str = new StringWriter();
		writer = new JsonWriter(json_str);
		try {
				writer.beginObject();
				writer.name("op_type").value(op);
				writer.name("appids");
				writer.beginArray();	
				writer.value(app_id);
				writer.endArray();
				writer.endObject();														
				writer.close();
		
				result = json_str.toString();
		
		} catch (IOException e) {
			e.printStackTrace();
		}
    
    return result;
		
	}
	/**
	 * Acknowledges a received push by echoing its sequence instead of consuming mMessageSequence.
	 * Send failures are only printed, and no reply is awaited.
	 */
	public synchronized void MakeSureMessage(int seq)
	{
		String msg = _construct_msgack_msgbody();
		synchronized (lock)
		{
		int msg_data_len = msg.getBytes().length;
		
		try {
				byte[] head = _construct_message_header(_MSG_TYPE_PUSHMSG, seq,msg_data_len );			
				SendRawMessage(head, msg);; 
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		}
        //no response for this API.
	}
	
	/**
	 * writeShort keeps the low 16 bits of sequence and length. For example, type 0x31, sequence 1
	 * and length 120 give the bytes FE FC 31 01 00 78 around a zero remark: FE FC 31 00 01 00 00
	 * 78.
	 */
	private byte[] _construct_message_header(int msgTypePushmsg, int sequence , int msg_data_len) throws IOException
	{
			
		ByteArrayOutputStream m = new ByteArrayOutputStream();
		
		DataOutputStream d = new DataOutputStream(m);
		
		// protocol version 0xFEFC
		d.writeShort(65276);
		d.writeByte(msgTypePushmsg);
		d.writeShort(sequence);
		d.writeByte(0);
		d.writeShort(msg_data_len);
		
		return m.toByteArray();
		
	}
	
	/**
	 * Body is {"timestamp":"<seconds>"}, with the Unix time in seconds as a string.
	 */
	private String _construct_msgack_msgbody()
	{
		Map<String, String> data = new HashMap<String, String>( );
		data.put("timestamp", Long.toString( (new Date().getTime() / 1000)));
		Gson json = new Gson();
		return json.toJson(data);
		
	}
	/**
	 * Validates the stored reply like WaitAppChannelResponse but expects command _MSG_TYPE_AUTH. A
	 * result of -707 additionally requires a string "redirect" field.
	 */
	private void WaitAuthResponse(AuthenticationResponse res) throws  IOException, InvalidateMessageException
	{
        if (null == mMessageHead || null == mMessageBody)
            throw new InvalidateMessageException("connection problem.");
        
        if (65276 != mMessageHead.version)
            throw new InvalidateMessageException("message hear version not right.");
        
        if (mMessageHead.command != _MSG_TYPE_AUTH)
            throw new InvalidateMessageException("message cmd type not right." + (int) mMessageHead.command);
	        
        String msg_str = mMessageBody;
    
    	JsonReader reader = new JsonReader(new StringReader(msg_str));
    	JsonElement jsonELe = new JsonParser().parse(reader);    	
    	JsonObject json = jsonELe.getAsJsonObject();
    	
    	if(null == json)
            throw new InvalidateMessageException("message hear version not right.");
        
        int result = json.get("result").getAsInt();
        res.setResult( result );
        // -707: server asks for a redirect
        if (res.getResult() == -707)
        	res.setRedirect( json.get("redirect").getAsString() );
	        		
	}
	
	/**
	 * Does nothing unless started. Holding lock while sending keeps this frame from interleaving
	 * with a request's header and body on the socket.
	 */
	public void SendHeartBeat() throws IOException
	{

		System.out.println("Send heart beat.");
	    if (mStatus == 1)
	    {
	    	if (!mbHeartBeatRes)
	    	{
	    		// previous heart beat got no response
	    		ProcessCommError(-2);
	    	}
	    	else
	    	{							    	
	        	synchronized (lock) 
	        	{
		        	// Header-only frame with body length 0, which still consumes one sequence
		        	// number.
		        	byte[] head = _construct_message_header(_MSG_TYPE_HEART, 0);
		        	
		        	SendRawMessage(head, null);					
					
					//process response -- will be processed in another thread.
		        	mbHeartBeatRes = false;
	        	}

	    	}
	    	
	    }
	}

	/**
	 * Requires command _MSG_TYPE_HEART and a numeric "timestamp" field in the body.
	 */
	private void WaitHearbeatResponse(HeartbeatResponse res) throws IOException, InvalidateMessageException
	{
        if (null == mMessageHead || null == mMessageBody)
            throw new InvalidateMessageException("connection problem.");
        
        if (65276 != mMessageHead.version)
            throw new InvalidateMessageException("message hear version not right.");
        
        if (mMessageHead.command != _MSG_TYPE_HEART)
            throw new InvalidateMessageException("message cmd type not right." + (int) mMessageHead.command);
	        
        String msg_str = mMessageBody;
    
    	JsonReader reader = new JsonReader(new StringReader(msg_str));
    	JsonElement jsonELe = new JsonParser().parse(reader);    	
    	JsonObject json = jsonELe.getAsJsonObject();
    	
    	if(null == json)
            throw new InvalidateMessageException("message hear version not right.");
        
        long timestamp = json.get("timestamp").getAsLong();
        res.setTimeStamp( timestamp );
	        
		
	}
	
	private void SendData(byte[] data) throws IOException
	{	
		SendData(data, 0, data.length);
	}
	/**
	 * Writes directly to the socket stream with no buffering or flush. It is a no-op when the
	 * socket is null.
	 */
	private void SendData(byte[] data, int off, int len) throws IOException
	{
		if (null != m_Socket)
		{
			OutputStream out = m_Socket.getOutputStream();
			out.write(data, off, len);
		}
		
	}
	/**
	 * The timestamp is Unix seconds. The same value is signed and sent, and redirect is encoded as
	 * 1 or 0.
	 */
	private String _construct_auth_msgbody(String dev_key, boolean redirect) throws InvalidKeyException, NoSuchAlgorithmException
	{
        Date d = new Date();
		long ts = d.getTime() / 1000;
		
		JsonObject json = new JsonObject();
		json.addProperty("dev_key", (dev_key));
		json.addProperty("dev_os",(_OS_TYPE));
		json.addProperty("signature",(_compute_signature(_OS_TYPE + Long.toString(ts), dev_key)));
		json.addProperty("timestamp",(ts));
		json.addProperty("redirect",(redirect? 1 : 0));
		
		return json.toString();
	}
	/**
	 * HMAC-SHA1 keyed with the device key bytes over the OS type followed by the timestamp; for ts
	 * 1000 the signed text is "pc-windows1000". The raw MAC is Base64-encoded without line breaks.
	 */
	private String _compute_signature(String msg, String dev_key) throws NoSuchAlgorithmException, InvalidKeyException
	{

		SecretKeySpec signingKey = new SecretKeySpec(dev_key.getBytes(), HMAC_SHA1);
		Mac mac;
		
		mac = Mac.getInstance(HMAC_SHA1);
		mac.init(signingKey);
		byte[] rawHmac = mac.doFinal(msg.getBytes());

		
		return new String(Base64.encode(rawHmac, Base64.NO_WRAP));
	}
	
	/**
	 * Every request or heartbeat frame built through this overload takes the next sequence number.
	 */
	private byte[] _construct_message_header(int msgType, int msg_data_len) throws IOException
	{
			mMessageSequence++;;	//seq
		return _construct_message_header(msgType, mMessageSequence, msg_data_len);
		
	}
	/**
	 * Accessors synchronize on the instance, the same monitor used by StartClient and CloseClient.
	 */
	public synchronized String getmAccessNodeURI() {
		return mAccessNodeURI;
	}
	public synchronized void setmAccessNodeURI(String mAccessNodeURI) {
		this.mAccessNodeURI = mAccessNodeURI;
	}
	public synchronized int getmAccessNodePort() {
		return mAccessNodePort;
	}
	public synchronized void setmAccessNodePort(int mAccessNodePort) {
		this.mAccessNodePort = mAccessNodePort;
	}
	public synchronized CommCallback getmCommCallback() {
		return mCommCallback;
	}
	public synchronized void setmCommCallback(CommCallback mCommCallback) {
		this.mCommCallback = mCommCallback;
	}
	
	
}
