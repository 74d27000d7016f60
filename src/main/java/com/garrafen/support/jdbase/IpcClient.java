/*
 * Runs one end of a line-based JSON link over an Android LocalSocket as its own thread, and can
 * act on either side of the handshake. One side calls connect() to send a CONNECT packet and waits
 * for CONNACK. The other side answers an incoming CONNECT itself. Either way run() sets mState to
 * connected, and only then do publish() and replyPubAck() write anything. run() parses each line
 * into an IpcPacket, switches on its type and hands results to the listener. When the loop ends,
 * it closes the socket, resets the state and calls onDisconnect. Because callbacks fire on this
 * thread, set the listener before start().
 */
package com.garrafen.support.jdbase;

import android.net.LocalSocket;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.garrafen.support.jdbase.datas.IpcConnAck;
import com.garrafen.support.jdbase.datas.IpcConnect;
import com.garrafen.support.jdbase.datas.IpcPacket;
import com.garrafen.support.jdbase.datas.IpcPubAck;
import com.garrafen.support.jdbase.datas.IpcPublish;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class IpcClient extends Thread{

	/**
	 * TAG is static, so setTag on any instance changes the log tag of every IpcClient.
	 */
	private static String TAG = "IpcClient";

	/**
	 * The send methods test mState >= STATE_CONNECTED, so anything below 1 blocks output.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_CONNECTED = 1;

	public interface IJSSSClientListener{
		void onConnect(IpcClient client, int version);
		void onConnectFail(IpcClient client, String msg);
		void onDisconnect(IpcClient client);
		void onMessageArrived(IpcClient client, IpcPacket pkt);
	}
	
	/**
	 * Set only inside run(), on a rejected CONNECT or a DISCONNECT packet, and checked before each
	 * read, so the loop stops after the current packet.
	 */
	private boolean mExit = false;
	private int mState = STATE_IDLE;
	private String mId;
	
	/**
	 * Filled from i0 of a successful CONNACK; it stays 0 on the side that answers CONNECT, and
	 * before the handshake.
	 */
	private int mServerVersion = 0;
	
	private LocalSocket mSocket;
	private IJSSSClientListener mListener;
	
	private OutputStreamWriter mOutput;
	private BufferedReader mInput;
	
	/**
	 * Takes the reader and writer from the socket once. If getting a stream throws, the error is
	 * only logged and the stream fields are left unset.
	 */
	public IpcClient(LocalSocket client, String id){
		
		mSocket = client;
		mId = id;
		try {
			InputStreamReader in = new InputStreamReader(mSocket.getInputStream());
			mOutput = new OutputStreamWriter(mSocket.getOutputStream());
			mInput = new BufferedReader(in);
		} catch (IOException e) {
			Log.d(TAG, "IpcClient: " + e.getMessage());
		}
	}

	public void setTag(String tag) {
		this.TAG = tag;
	}

	/**
	 * The reply arrives as a CONNACK in run(), so the thread must be running for onConnect or
	 * onConnectFail to fire.
	 */
	public void connect(){
		write(new IpcConnect(240).toString());
	}
	
	public void setListener(IJSSSClientListener listener) {
		mListener = listener;
	}

	public int getServerVersion() {
		return mServerVersion;
	}
	
	public String getClientId(){
		return mId;
	}
	
	/**
	 * The newline is the packet frame, matched by readLine() on the other end. flush() pushes the
	 * packet out at once. An IOException is swallowed, and the reader loop is what notices a
	 * dropped link.
	 */
	private void write(String msg){
		Log.d(TAG, "<<<< write: " + msg);
		try {
			mOutput.write(msg + "\n");			

			Log.v(TAG, "<<<< write: dbg 2");
			mOutput.flush();
			Log.v(TAG, "<<<< write: dbg 3");
		} catch (IOException e) {
			// Have disconnect
			e.printStackTrace();
		}
		
	}

	/**
	 * Does nothing before the handshake completes; this overload sends 0 and null for the two
	 * arguments it does not take.
	 */
	public void replyPubAck(int seq, int arg0, String arg1){
		if(mState >= STATE_CONNECTED)
			write(new IpcPubAck(seq, arg0, 0, arg1, null).toString());
	}

	public void replyPubAck(int seq, int arg0, int arg1, String arg2, String arg3){
		if(mState >= STATE_CONNECTED)
			write(new IpcPubAck(seq, arg0, arg1, arg2, arg3).toString());
	}

    public void replyPubAck(int seq, int arg0) {
        if(mState >= STATE_CONNECTED)
            write(new IpcPubAck(seq, arg0).toString());
    }

    /**
     * The two publish overloads differ only in the type of the last argument; both are dropped
     * silently while not connected.
     */
    public void publish(int seq, int cmd, String arg0, int arg1){
		if(mState >= STATE_CONNECTED)
			write(new IpcPublish(seq, cmd, arg0, arg1).toString());
	}			

	public void publish(int seq, int cmd, String arg0, String arg1){
		if(mState >= STATE_CONNECTED)
			write(new IpcPublish(seq, cmd, arg0, arg1).toString());
	}

	@Override
	public void run(){
		Log.d(TAG, "dbg2 run start id=" + mId);

		while(!mExit) {			
			String msg;
			try {
				msg = mInput.readLine();
	
				Log.d(TAG, ">>>> receive id=" + mId + " msg=" + msg);
				
				// A null line means the peer closed the stream, which ends the loop.
				if(msg == null){
					Log.w(TAG, "run: read null!");
					break;
				}
				
				// A line of zero or one character cannot hold a JSON object (the shortest, "{}",
				// has two), so it is skipped.
				if(msg.length() <= 1){
					Log.w(TAG, "run: continue");
					continue;
				}
			} catch (IOException e) {
				// have disconnect				
				Log.d(TAG, "run: " + e.getMessage());				
				break;
			}
	        
			IpcPacket inPack = JSON.parseObject(msg, IpcPacket.class);
	        
	        Log.d(TAG, "id=" + mId + " inPack.getType=" + inPack.getType());
	        
	        switch (inPack.getType()){
	        case IpcConstant.CONNECT:
        		// A CONNECT whose i0 is 0 is answered with FAIL and ends the loop; any other value
        		// is answered with OK and marks this side connected.
        		if(inPack.getI0() == 0){
        			Log.e(TAG, "version error");
    				write(new IpcConnAck(IpcConstant.FAIL, "version error").toString());
        			mExit = true;
        		}else{
        			Log.d(TAG, "CONNECT id=" + mId);
        			write(new IpcConnAck(IpcConstant.OK, "OK").toString());
        			mState = STATE_CONNECTED;
        		}
        		
	        	break;
	        case IpcConstant.CONNACK:
				// In a CONNACK, i1 == 0 means success and i0 carries the peer's version; otherwise
				// s0 carries the reason.
				if (inPack.getI1() == 0){
					// success
		        	mState = STATE_CONNECTED;
		        	mServerVersion = inPack.getI0();
					if(mListener != null)
						mListener.onConnect(this, mServerVersion);
				}else{
					if(mListener != null) 
						mListener.onConnectFail(this, "connect fail: " + inPack.getS0());
				}
	        	
	        	break;
	        // PUBLISH and PUBACK both go to onMessageArrived, so the listener must read the packet
	        // type to tell them apart.
	        case IpcConstant.PUBLISH:
	        	if(mListener != null)
					mListener.onMessageArrived(this, inPack);			
	        	break;
	        case IpcConstant.PUBACK:
	        	if(mListener != null)
					mListener.onMessageArrived(this, inPack);			
	        	break;
	        // Ping packets are accepted, but nothing is sent back.
	        case IpcConstant.PINGREQ:
	            break;
	        case IpcConstant.PINGRESP: 
	            break;
	        case IpcConstant.DISCONNECT:
	            mExit = true;		            
	            break;		            
	        }
		}
		
		Log.d(TAG, "run end id=" + mId);
		
		// Cleanup runs in this order: close the socket, go idle, then notify. onDisconnect
		// therefore sees a client that can no longer send.
		try {
			mSocket.close();
		} catch (IOException e) {
			Log.d(TAG, "IOException:" + e.getMessage());
		}
		
		mState = STATE_IDLE;

		if(mListener != null)
			mListener.onDisconnect(this);		
	}
}
