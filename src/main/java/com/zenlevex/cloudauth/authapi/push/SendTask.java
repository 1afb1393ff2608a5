/*
 * Writes the pending request text to the push socket, or "{}" as a keep-alive when nothing is
 * pending.
 */
package com.zenlevex.cloudauth.authapi.push;

import android.os.Handler;

import java.io.OutputStream;
import java.net.Socket;

public class SendTask implements Runnable{
	public static String TAG =  SendTask.class.getSimpleName();
	
	private Socket socket;
	
	private String pendingData;
	
	private Handler handler;

	public SendTask(Handler handler,Socket socket){
		this.handler = handler;
		this.socket = socket;
	}
	
	public void setData(String sent){
		pendingData = sent;
	}

	@Override
	public void run() {
		try{
			// Locking on the socket keeps concurrent runs of this shared task from interleaving
			// their writes.
			synchronized (socket){
				if(pendingData == null){
					pendingData = "{}";
				}

				OutputStream out = socket.getOutputStream();
				out.write(pendingData.getBytes());
				out.flush();
				// Reset after each write, so a later flushSend sends only the keep-alive.
				pendingData = "{}";
			}
		}catch(Exception e){
			handler.obtainMessage(2, "Exception throwed when send data to keep-alive-connection:"+e).sendToTarget();
			socket = null; //保活发送失败,将socket置空
		}
	}

}
