/*
 * Holds one push connection for one user. startConnect runs a ConnectTask, and on success that
 * task calls onSocketConnected, which stores the socket and starts a ReceiveTask. It also creates
 * the SendTask that sendJson, sendMsgAck and flushSend reuse. All tasks run on the shared
 * TaskExecutor pool, and status and errors flow back through the handler.
 */
package com.zenlevex.cloudauth.authapi.push;

import android.os.Handler;
import android.util.Log;

import com.zenlevex.cloudauth.authapi.internal.ApiClient;
import com.zenlevex.cloudauth.authapi.internal.JsonData;

import java.net.Socket;

public class ConnectionManager {
	public String TAG = ConnectionManager.class.getSimpleName();

	private ReceiveTask receiveTask;
	private SendTask sendTask;
	private ConnectTask connectTask;

	private Socket socket;

	//线程池管理
	private TaskExecutor executor;

	private String username; 
	
	private Handler handler;
	
	/**
	 * While true, executeFor drops connect attempts and flushSend does nothing; ConnectTask resets
	 * it to false when it finishes.
	 */
	public boolean connecting = false;

	public ConnectionManager(Handler handler, String username){
		this.handler = handler;
		this.username = username;
		this.executor = TaskExecutor.getInstance();
	}

	/**
	 * 启动异步连接
	 */
	public void startConnect(){
		if(connectTask == null){			
			// The same ConnectTask is reused on later calls.
			connectTask = new ConnectTask(this,handler,username);
		}
		executor.executeFor(this,connectTask);
	}

	/**
	 * 连接成功处理
	 */
	public void onSocketConnected(Socket conn){
		socket = conn;
		startReceiving();
	}

	/**
	 * 推送消息到达确认
	 */
	public void sendMsgAck(String msgId) {
		JsonData ackData = new JsonData();
		ackData.putValue("reqtype", "3").putValue("msgid",msgId);
		sendJson(ackData);
	}

	/**
	 * 发送请求数据
	 */
	public void sendJson(final JsonData json){
		// Needs startReceiving to have run first; before that sendTask is null, the exception is
		// caught and what 2 goes to the handler, which reconnects.
		try {
			String sent = ApiClient.buildRequest(json);
			sendTask.setData(sent);
			executor.execute(sendTask);
		} catch (Exception e) {
			Log.e(TAG, "向长连接中发送认证数据时失败！");
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * 启动接收消息监听
	 */
	public void startReceiving(){
		if(socket != null){
			receiveTask = new ReceiveTask(handler,socket);
			sendTask = new SendTask(handler, socket);
			executor.execute(receiveTask);
		}
	}

	public boolean isConnected() {
		return (socket != null && socket.isConnected());
	}

	public void flushSend() {
		if(!connecting){
			if(sendTask != null){				
				executor.execute(sendTask);
			}
		}
	}

	/**
	 * 断开
	 */
	public void disconnect(){
		if(receiveTask != null){			
			receiveTask.close();
		}
		// The SendTask still keeps its own socket reference.
		socket = null;
	}
}
