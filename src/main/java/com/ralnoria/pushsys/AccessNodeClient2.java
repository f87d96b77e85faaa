/*
 * Implements a client for a push-notification access node over a non-blocking socket. Every
 * message is framed as an 8-byte header (a 65276 marker, a command byte, a 16-bit sequence, a zero
 * byte and a 16-bit body length) followed by a JSON body. StartClient opens and registers the
 * channel, and OnConnected sends a signed login. OnRead reassembles each header and then its body,
 * and _process_message dispatches on the command to login, app-channel, push and heartbeat
 * handling, reporting results through CommCallback. Outgoing frames are queued by SendData and
 * drained by OnWrite, and most entry points synchronize on the instance, so buffers, the sequence
 * counter and status flags change under one lock.
 */
package com.ralnoria.pushsys;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.TimerTask;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Registered with NioEngine as the handler for its own channel, it receives connect, read and
 * write events through the EventHandler methods below.
 */
public class AccessNodeClient2 implements EventHandler{
    private static final String HMAC_SHA1 = "HmacSHA1";
    public static final String _OS_TYPE = "android";
    /**
     * Command byte values carried in the header. Each request and its response use the same value,
     * and a push acknowledgement reuses 51.
     */
    public static final int _MSG_TYPE_AUTH = 49;
    public static final int _MSG_TYPE_APPCHANNEL = 50;
    public static final int _MSG_TYPE_PUSHMSG = 51;
    public static final int _MSG_TYPE_HEART = 52;

    /**
     * Set to 1 once the connection succeeds, and to 0 by StartClient and CloseClient.
     */
    public int isConnected = 0;
    private SocketChannel mChannel;
    private CommCallback mCommCallback;
    private String mDevKey;

    private MessageHead mMessageHead ;
    private String mMessageBody;
    /**
     * Last sequence used by an outgoing request. StartClient resets it to 0 and it is incremented
     * before each header, so the first request after a start carries 1.
     */
    private short mMessageSequence;
    /**
     * Cleared when a heartbeat is sent and set again when its response is processed. SendHeartBeat
     * treats a false value as a broken link.
     */
    private boolean mbHeartBeatRes = true;
    private int mnHeartBeatTimes = 0;
    /**
     * Slot 0 holds the fixed 8-byte header. Slot 1 is reallocated for each body to exactly the
     * length given in its header.
     */
    private ByteBuffer[] mDateBuffer ;
    /**
     * 0 while a header is being read, 1 while the body that header announces is being read.
     */
    private int mFlag = 0;
    /**
     * Set after a -707 login reply. While it is set, channel errors are not reported to the
     * callback, and OnConnected sends the login with redirect 0.
     */
    private boolean mRedirect = false;
    /**
     * Frames waiting to be written. mWriteBuffer is the one in progress and is kept across OnWrite
     * calls until it has been fully written.
     */
    private Queue<ByteBuffer> mWriteQueue;
    private ByteBuffer mWriteBuffer;
    private int mAccessNodePort;

    public interface CommCallback{
        void OnLoginFinish(int err_code);
        void OnCommunicationError(int err_code);
        void OnConnectionFinish(int err_code);
        void OnRecvPushMessage(String strMessage, int msgSeq);
        void onAppChannelSetFinish(int err_code);
    }

    /**
     * 0 before start or after close, 1 after StartClient succeeds. Incoming messages are processed
     * and heartbeats sent only in state 1.
     */
    private int mStatus;
    private String mAccessNodeURI;

    /**
     * StartClient connects to mAccessNodeURI and mAccessNodePort, so set those through the setters
     * before starting.
     */
    public AccessNodeClient2(String dev_key, CommCallback call)
    {
        mWriteQueue = new LinkedList<ByteBuffer>();
        mMessageHead = new MessageHead();
        mDateBuffer = new ByteBuffer[2];

        setmCommCallback(call);
        mDateBuffer[0] = ByteBuffer.allocate(8);
        this.mDevKey = dev_key;
        mStatus = 0;
    }

    @Override
	public synchronized int OnRead(SelectionKey key) {
        int re = 0;
        boolean err_flag = false;
        try {
        	System.out.println("on read.");
            if(mFlag == 0){
            	int count = this.mChannel.read(mDateBuffer[0]);
            	if(count <= 0){
                	System.out.println("_read count: " + count);
                	err_flag = true;
            	}else if(mDateBuffer[0].position() == 8){
                    byte[] dst = new byte[8];
                    ((Buffer) mDateBuffer[0]).flip();
                    mDateBuffer[0].get(dst);
                    mMessageHead.fromByteArray(dst);
                    mFlag = 1;
                    // The body buffer is sized from the header. For example, msg_len 37 means the
                    // next reads fill exactly 37 bytes.
                    mDateBuffer[1] = ByteBuffer.allocate(mMessageHead.msg_len);
                    ((Buffer) mDateBuffer[0]).clear();
                    System.out.println("read head:" +(int) mMessageHead.command+"seq:"+mMessageHead.seq);
                }
            }else{
            	int count = this.mChannel.read(mDateBuffer[1]);
            	if(count <= 0){
                	System.out.println("read count: " + count);
                    err_flag = true;
                }else if(mDateBuffer[1].position() == mMessageHead.msg_len){
                	// Switches back to header mode before processing, so the next read starts a
                	// new frame.
                	mFlag = 0;
                    ((Buffer) mDateBuffer[1]).flip();
                    byte[] _t = new byte[mMessageHead.msg_len];
                    mDateBuffer[1].get(_t);
                   // The body is decoded as UTF-8.
                   mMessageBody = new String(_t, "utf-8");
                   ((Buffer) mDateBuffer[1]).clear();
                   System.out.println("process message:" +mMessageBody);
                   re = this._process_message();
                   if(re != 0)
                	   err_flag = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            err_flag = true;
        } catch (InvalidateMessageException e) {
            e.printStackTrace();
            System.out.println("msg ex:"+e.getMessage());
            err_flag = true;
        } catch (Exception e){
        	e.printStackTrace();
        	err_flag = true;
        }

        if(err_flag)
        {
        	try {
				this.mChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        	key.cancel();
            // While redirecting, the connection is dropped silently.
            if(!mRedirect)
                this.getmCommCallback().OnCommunicationError(-1);
        }
        return 0;
    }

    /**
     * Does nothing unless the client is started. Validation and JSON errors propagate to OnRead,
     * which then drops the connection. Unknown commands are ignored, and the result is always 0.
     */
    private int _process_message() throws IOException, InvalidateMessageException
    {
        int re = 0;
        if(mStatus != 1)
            return 0;

        AuthenticationResponse res;
        AppChannelResponse res2;
        HeartbeatResponse res3;
        System.out.println("process message:"+ (int) mMessageHead.command+"message len:"+mMessageHead.msg_len+"seq:"+mMessageHead.seq);
        switch(mMessageHead.command)
        {
            case _MSG_TYPE_AUTH:
                res = new AuthenticationResponse();
                WaitAuthResponse(res);
                if(res.getResult() == 0){
                    this.getmCommCallback().OnLoginFinish(0);
                    mRedirect = false;
                }else if(res.getResult() == -707) {
                    String ip = res.getRedirect();
                    System.out.println("redirect to "+ ip);
                    mRedirect = true;
                    String[] tmp = ip.split(":");
                    ip = tmp[0];
                    if(tmp.length == 2){
                        setmAccessNodeURI(ip);
                        setmAccessNodePort(Integer.parseInt(tmp[1]));
                    }
                    this.getmCommCallback().OnLoginFinish(res.getResult());
                }
                else
                    this.getmCommCallback().OnLoginFinish(res.getResult());
                break;
            case _MSG_TYPE_APPCHANNEL:
                res2 = new AppChannelResponse();
                WaitAppChannelResponse(res2);
                this.getmCommCallback().onAppChannelSetFinish(res2.getResult());
                break;
            case _MSG_TYPE_PUSHMSG:
                // The acknowledgement is queued before the payload is handed to the callback, and
                // it echoes the server's sequence.
                this.MakeSureMessage(mMessageHead.seq);
                this.getmCommCallback().OnRecvPushMessage(mMessageBody, mMessageHead.seq);
                break;
            case _MSG_TYPE_HEART:
                res3= new HeartbeatResponse();
                WaitHearbeatResponse(res3);
                // Any heartbeat response re-arms SendHeartBeat for its next send.
                this.mbHeartBeatRes = true;
                mnHeartBeatTimes = 0;
                break;
        }
        return re;
    }
    /**
     * Acknowledges a push message with a command-51 frame that echoes the given sequence rather
     * than consuming a new one. It is not synchronized itself, and its caller in this code is
     * _process_message, reached from synchronized OnRead.
     */
    public void MakeSureMessage(int sequence) throws IOException
    {
        String msg = _construct_msgack_msgbody();
        int msg_data_len = msg.getBytes().length;
        System.out.println("push message ack:"+sequence);
        byte[] head = _construct_message_header(AccessNodeClient2._MSG_TYPE_PUSHMSG, sequence, msg_data_len);
        this.SendRawMessage(head, msg);
    }
    private String _construct_msgack_msgbody()
    {
        // The value is a string of seconds, so the body looks like {"timestamp":"1234"}.
        Map<String, String> data = new HashMap<String, String>();
        data.put("timestamp", Long.toString(( new Date()).getTime() / 1000));

        Gson json = new Gson();
        return json.toJson(data);
    }
    /**
     * Checks the frame marker and command, then reads the integer result field. A body that is not
     * a JSON object throws InvalidateMessageException. A missing result field throws from the null
     * member access, which OnRead also treats as a failure.
     */
    private void WaitAppChannelResponse(AppChannelResponse res) throws  InvalidateMessageException
    {
        if(null == mMessageHead || null == mMessageBody)
            throw new InvalidateMessageException("connection problem.");

        // 65276 is the marker that _construct_message_header writes into every outgoing header.
        if(65276 != mMessageHead.version)
            throw new InvalidateMessageException("message hear version not right.");

        if(mMessageHead.command !=_MSG_TYPE_APPCHANNEL)
            throw new InvalidateMessageException("message cmd type not right." +(int) mMessageHead.command);

        //parser json
        String msg_str = mMessageBody;
        JsonReader reader = new JsonReader(new StringReader(msg_str));
        JsonObject json = null;
        try{
            json = new JsonParser().parse(reader).getAsJsonObject();
        }catch(Exception e){
            System.out.println("app channel res json exception:"+ e.getMessage());
        }
        if(null == json)
            throw new InvalidateMessageException("message hear version not right.");

        res.setResult(json.get("result").getAsInt());
    }

    /**
     * Same checks as the app-channel reply, but reads the timestamp field as a long.
     */
    private void WaitHearbeatResponse(HeartbeatResponse res) throws IOException, InvalidateMessageException
    {
        if(null == mMessageHead || null == mMessageBody)
            throw new InvalidateMessageException("connection problem.");

        if(65276 != mMessageHead.version)
            throw new InvalidateMessageException("message hear version not right.");

        if(mMessageHead.command != _MSG_TYPE_HEART)
            throw new InvalidateMessageException("message cmd type not right." +(int) mMessageHead.command);

        //parser json
        String msg_str = mMessageBody;
        JsonReader reader = new JsonReader(new StringReader(msg_str));
        JsonObject json = null;
        try{
            json = new JsonParser().parse(reader).getAsJsonObject();
        }catch(Exception e){
            System.out.println("app channel res json exception:"+ e.getMessage());
        }
        if(null == json)
            throw new InvalidateMessageException("message hear version not right.");

        res.setTimeStamp(json.get("timestamp").getAsLong());
    }

    /**
     * Reads result, and reads the redirect target only when result is -707, where a missing
     * redirect field throws.
     */
    private void WaitAuthResponse(AuthenticationResponse res) throws IOException, InvalidateMessageException
    {

        if(null == mMessageHead || null == mMessageBody)
            throw new InvalidateMessageException("connection problem.");

        if(65276 != mMessageHead.version)
            throw new InvalidateMessageException("message hear version not right.");

        if(mMessageHead.command != _MSG_TYPE_AUTH)
            throw new InvalidateMessageException("message cmd type not right." +(int) mMessageHead.command);

        //parser json
        String msg_str = mMessageBody;
        JsonReader reader = new JsonReader(new StringReader(msg_str));
        JsonObject json = null;
        try{
            json = new JsonParser().parse(reader).getAsJsonObject();
        }catch(Exception e){
            System.out.println("app channel res json exception:"+ e.getMessage());
        }
        if(null == json)
            throw new InvalidateMessageException("message hear version not right.");

        res.setResult(json.get("result").getAsInt());
        if(res.getResult() == -707){
            res.setRedirect(json.get("redirect").getAsString());
        }
    }

	private void SendData(byte[] data) {
		SendData(data, 0, data.length);
	}

	/**
	 * Queues a view of the bytes, not a copy, and asks NioEngine for write interest; the actual
	 * write happens later in OnWrite. If the channel is closed, the error is only logged and the
	 * buffer stays queued until CloseClient clears the queue.
	 */
	private void SendData(byte[] data, int offset, int len) {
		ByteBuffer buffer = ByteBuffer.wrap(data, offset, len);
		this.mWriteQueue.offer(buffer);
		try {
			NioEngine.Instance().RegisterChannel(this.mChannel, SelectionKey.OP_WRITE, this);
		} catch (ClosedChannelException e) {
			e.printStackTrace();
		}
	}

    @Override
	public synchronized int OnWrite(SelectionKey key) {
        boolean err_flag = false;
        try {
            // A finished buffer is dropped so the next one is taken, while a partly written one is
            // continued. This keeps frames in order.
            if(mWriteBuffer != null && ! mWriteBuffer.hasRemaining()){
                mWriteBuffer = null;
            }
            if(mWriteBuffer == null)
                mWriteBuffer = mWriteQueue.poll();

            // With nothing left to write, interest returns to read only, so write events stop.
            if(mWriteBuffer == null) {
            	if(key.isValid())
            		key.interestOps(SelectionKey.OP_READ);
            	return 0;
            }

            // The write may accept fewer bytes than remain; the rest goes out on a later OnWrite
            // call.
            int retWrite = this.mChannel.write(mWriteBuffer);
            Log.e("myu", "retWrite: " + retWrite);
        } catch (IOException e) {
            e.printStackTrace();
            err_flag = true;
        }catch (Exception e){
        	err_flag = true;
        	System.out.println("Socket channel op ex:"+e.getMessage()+e.getClass().getName());
        }
        if(err_flag) {
        	try {
				this.mChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
            key.cancel();
            if(!mRedirect)
                this.getmCommCallback().OnCommunicationError(-1);
        }
        return 0;
    }
	@Override
	public synchronized int OnConnected(int err_code, SelectionKey key) {
		boolean is_redirect = mRedirect;
		if(err_code == 0)
        {
            System.out.println("schedule timer for heart.");
            this.isConnected = 1;
            System.out.println("start login  ." +key);
            try {
				// Passes true when mRedirect is false and false when it is set, so the login's
				// redirect field is 1 or 0 respectively.
				this.RequestAccessServer(is_redirect?false:true);
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        else
        {
			key.cancel();
			try {
				mChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			}
		this.getmCommCallback().OnConnectionFinish(err_code);
		return err_code;
	}
	/**
	 * Throws StatusException if already started. Creates the channel, registers it for connect and
	 * read, begins connecting, and resets the sequence and heartbeat state. The state becomes 1
	 * only after all of that succeeds; any exception closes the channel and returns -1 with the
	 * state left at 0.
	 */
	public synchronized int StartClient() throws StatusException
    {
        int re = 0;
        if(mStatus != 0)
            throw new StatusException("aleady start.");
        System.out.println("start client.");

        try {
			this.isConnected = 0;
			mChannel = NioEngine.CreateChannel();
			NioEngine.Instance().RegisterChannel(mChannel, SelectionKey.OP_CONNECT | SelectionKey.OP_READ, this);
			Log.e("PushMessageService2", "mAccessNodeURI mAccessNodePort" + mAccessNodeURI + " " + mAccessNodePort);
			// The connect may still be pending when this returns. The login is sent from
			// OnConnected.
			boolean retConnect = this.mChannel.connect(new InetSocketAddress(mAccessNodeURI, mAccessNodePort));
			Log.e("myu", "retConnect " + retConnect);
			this.mChannel.socket().setTcpNoDelay(true);
            this.mMessageSequence = 0;
            mStatus = 1;
            this.mbHeartBeatRes = true;
            this.mnHeartBeatTimes = 0;
        } catch (Exception e) {
            e.printStackTrace();
            if(mChannel != null) {
                try {
                    mChannel.close();
                } catch (IOException ce) {
                    ce.printStackTrace();
                }
            }
            re = -1;
        }
        return re;
    }
    /**
     * Sends a header-only frame only if the previous heartbeat was answered. Otherwise it reports
     * error -2 and sends nothing, so a heartbeat still unanswered at the next call counts as a
     * broken link.
     */
    public synchronized void  SendHeartBeat() throws IOException
    {
        System.out.println("Send heart beat."+mStatus);
        if(mStatus != 1)
            return;

        if(false == mbHeartBeatRes)
        {
            this.ProcessCommError(-2);
            System.out.println("heart beat broken."+mnHeartBeatTimes);
        }
        else
        {
            // Uses a new sequence number and a body length of 0.
            byte[] head = this._construct_message_header(_MSG_TYPE_HEART, 0);
            this.SendRawMessage(head, null);

            mbHeartBeatRes = false;
        }
    }
    /**
     * Queues header and body as separate buffers, header first; a null msg sends the header alone.
     * Callers compute the length with the same default-charset getBytes used here, so the header
     * length matches the bytes sent.
     */
    private void SendRawMessage(byte[] head, String msg)
    {
        this.SendData(head);
        if(msg != null)
            this.SendData(msg.getBytes());
    }
    /**
     * Acts only when started. Closes the channel, discards pending writes and clears the redirect
     * flag, so a later StartClient begins with an empty queue.
     */
    public synchronized void CloseClient()
    {
        if(mStatus == 1)
        {
            System.out.println("close......");
            this.isConnected = 0;
            mStatus = 0;
            try {
				mChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
            mWriteQueue.clear();
            mWriteBuffer = null;

            mRedirect = false;
        }
    }

    /**
     * Builds {"op_type":op,"appids":[app_id]}. Returns null if the writer throws.
     */
    private String _construct_appchannel_msgbody(String app_id, String op)
    {
        String result = null;

        StringWriter json_str = new StringWriter();
        JsonWriter writer = new JsonWriter(json_str);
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
     * The server's result arrives later through onAppChannelSetFinish.
     */
    public synchronized void RequestSetAppChannel(String app_id, String op) throws IOException {

        String msg = this._construct_appchannel_msgbody(app_id, op);
        int msg_data_len = msg.getBytes().length;
        byte[] head = this._construct_message_header(_MSG_TYPE_APPCHANNEL, msg_data_len);
        this.SendRawMessage(head, msg);
    }
    /**
     * HMAC-SHA1 keyed by the device key's bytes in the platform default charset, returned as
     * Base64 without line breaks.
     */
    private String _compute_signature(String msg, String dev_key) throws NoSuchAlgorithmException, InvalidKeyException {
        String result;

        // get an hmac_sha1 key from the raw key bytes
        SecretKeySpec signingKey = new SecretKeySpec(dev_key.getBytes(), HMAC_SHA1);

        // get an hmac_sha1 Mac instance and initialize with the signing key
        Mac mac = Mac.getInstance(HMAC_SHA1);
            mac.init(signingKey);

        // compute the hmac on input data bytes
        byte[] rawHmac = mac.doFinal(msg.getBytes());
        result = new String(Base64.encode(rawHmac, Base64.NO_WRAP));

        return result;
    }
    /**
     * Increments before building. The short wraps after 32767 to -32768, which writeShort sends as
     * 0x8000.
     */
    private byte[] _construct_message_header(int msgType, int msg_data_len) throws IOException {
        this.mMessageSequence += 1;
        return _construct_message_header(msgType, this.mMessageSequence, msg_data_len);
    }
    /**
     * Writes big-endian as DataOutputStream does: a 2-byte marker, 1-byte command, 2-byte
     * sequence, 1 zero byte and 2-byte length, 8 bytes in all. Only the low 16 bits of sequence
     * and length are kept, so a length of 70000 would be sent as 4464.
     */
    private byte[] _construct_message_header(int msgTypePushmsg, int sequence, int msg_data_len) throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream      = new DataOutputStream(byteStream);

        dataStream.writeShort(65276);
        dataStream.writeByte(msgTypePushmsg);
        dataStream.writeShort(sequence);
        dataStream.writeByte(0);
        dataStream.writeShort(msg_data_len);

        return byteStream.toByteArray();
    }
    /**
     * Forwards the code unchanged. In this code -1 marks I/O failures and -2 a missed heartbeat.
     */
    public void ProcessCommError(int errorIoException) {
        this.getmCommCallback().OnCommunicationError(errorIoException);
    }
    /**
     * The reply is handled by the auth branch of _process_message.
     */
    private void RequestAccessServer(boolean is_redirect) throws InvalidKeyException, NoSuchAlgorithmException, IOException {

        String msg = this._construct_auth_msgbody(this.mDevKey, is_redirect);
        int msg_data_len = msg.getBytes().length;
        byte[] head = this._construct_message_header(_MSG_TYPE_AUTH, msg_data_len);
        this.SendRawMessage(head, msg);
        System.out.println("device key sent.");
    }
    /**
     * The signature covers "android" followed by the timestamp in seconds, so a timestamp of 1234
     * signs "android1234". The same timestamp is also sent in its own field.
     */
    private String _construct_auth_msgbody(String dev_key, boolean is_redirect) throws InvalidKeyException, NoSuchAlgorithmException {
        Date date = new Date();
        long ts = date.getTime()/1000;
        JsonObject json = new JsonObject();
        json.addProperty("dev_key", dev_key);
        json.addProperty("dev_os", _OS_TYPE);
        json.addProperty("signature", this._compute_signature(_OS_TYPE+Long.toString(ts), dev_key));
        json.addProperty("timestamp", ts);
        json.addProperty("redirect",  is_redirect? 1:0);
        return json.toString();
    }

    /**
     * Reconnects to the host and port currently stored, such as those taken from a redirect reply.
     * CloseClient clears mRedirect before StartClient runs, and any failure is reported as -1.
     */
    private class RediectTask extends TimerTask
    {
        @Override
        public void run() {
            System.out.println("do redirect.");
            CloseClient();
            try {
                if (StartClient() != 0)
                    ProcessCommError(-1);
            } catch (StatusException e) {
                ProcessCommError(-1);
                e.printStackTrace();
            }catch (Exception e){
                ProcessCommError(-1);
                e.printStackTrace();
            }
        }
    }
    /**
     * Runs SendHeartBeat and reports an I/O failure as -1.
     */
    private class HeartTask extends TimerTask
    {

        @Override
        public void run() {
            try {
                SendHeartBeat();
            } catch (IOException e) {
                e.printStackTrace();
                ProcessCommError(-1);
            }
        }
    }

    public synchronized CommCallback getmCommCallback() {
        return mCommCallback;
    }

    public synchronized void setmCommCallback(CommCallback mCommCallback) {
        this.mCommCallback = mCommCallback;
    }

    public String getmDevKey() {
        return mDevKey;
    }

    public void setmDevKey(String mDevKey) {
        this.mDevKey = mDevKey;
    }

    public int getmAccessNodePort() {
        return mAccessNodePort;
    }

    /**
     * Also called from the redirect branch. StartClient reads this port for the next connect.
     */
    public void setmAccessNodePort(int mAccessNodePort) {
        this.mAccessNodePort = mAccessNodePort;
    }

    public String getmAccessNodeURI() {
        return mAccessNodeURI;
    }

    public void setmAccessNodeURI(String mAccessNodeURI) {
        this.mAccessNodeURI = mAccessNodeURI;
    }
}
