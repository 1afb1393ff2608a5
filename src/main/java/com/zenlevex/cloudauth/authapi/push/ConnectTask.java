/*
 * Opens the push socket on a background thread and announces the user with a reqtype "2" request.
 * It then hands the socket to ConnectionManager, which starts listening for the server's reply. A
 * failure is reported to the PushService handler as a what 0 status instead.
 */
package com.zenlevex.cloudauth.authapi.push;

import android.os.Handler;
import android.util.Log;

import com.zenlevex.cloudauth.authapi.internal.ApiClient;
import com.zenlevex.cloudauth.authapi.internal.Config;
import com.zenlevex.cloudauth.authapi.internal.JsonData;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ConnectTask implements Runnable{
	private static String TAG = "ConnectTask";
	private ConnectionManager manager;
	private Handler handler;
	private Socket socket;
	private String username;
	private boolean connected = false;
	
	public ConnectTask(ConnectionManager manager,Handler handler,String username){
		this.manager = manager;
		this.handler = handler;
		this.username = username;
		this.socket = new Socket();
	}

	@Override
	public void run() {
		try{
			socket.setKeepAlive(true);
			// Gives up after 6000 ms if the server does not accept the connection.
			socket.connect(new InetSocketAddress(Config.host, Config.port), 6000);
			OutputStream out = socket.getOutputStream();

			JsonData jsonData = new JsonData();
			jsonData.put("reqtype","2").put("username",username);

			String content = ApiClient.buildRequest(jsonData);
			out.write(content.getBytes());
			out.flush();
			connected = true;
			manager.onSocketConnected(socket);
		}catch(Exception e){
			Log.e(TAG, "连接异常！"+e);
			JsonData connData = new JsonData();
			// The stopConnect false flag makes the handler re-arm the 60 s alarm, so the next
			// alarm retries.
			connData.putValue("connected",false).putValue("error","开启推送服务失败，网络异常，60s后重试");
			connData.putValue("stopConnect",false); //失败后不停止重试
			handler.obtainMessage(0,connData).sendToTarget();
		}finally{
			// Runs on success and failure alike, so that executeFor accepts the next connect
			// attempt.
			manager.connecting = false;
		}
	}
	
}
