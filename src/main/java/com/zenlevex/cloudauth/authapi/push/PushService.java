/*
 * Keeps the push connection alive as an Android service. Each start, first from the caller with a
 * userName extra and then every 60 s from the alarm, runs checkConnection, which reconnects or
 * sends a keep-alive through ConnectionManager. The background tasks report back through the
 * handler. what 0 carries connection status, what 1 carries a server push that is acknowledged and
 * dispatched to CloudAuth.callback, and what 2 signals a broken connection that triggers a
 * reconnect.
 */
package com.zenlevex.cloudauth.authapi.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zenlevex.cloudauth.authapi.CloudAuth;
import com.zenlevex.cloudauth.authapi.internal.JsonData;
import com.zenlevex.cloudauth.authapi.internal.TokenStore;

public class PushService extends Service {
	private static  String TAG = "yunxin_service";
	
	private AlarmManager alarmManager;

	private long lastConnectTime = 0;

	private PendingIntent alarmIntent;

	private static Handler handler;

	private ConnectionManager connection;

	private String userName;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		if(CloudAuth.appContext == null){
			CloudAuth.appContext = getApplicationContext();
		}
		alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

		// 消息调度
		handler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
					//处理连接状态
					JsonData status = (JsonData)msg.obj;
					boolean success = status.getBoolean("connected", false);
					String info = "已启动推送服务，现在可以使用推送了！";
					// A failed connect closes the connection and cancels the alarm; the check
					// below re-arms it when stopConnect is false, so the next retry comes 60 s
					// later.
					if(!success){
						info = status.getString("error", "连接失败，将在60s后重试！");
						connection.disconnect();

						//取消定时器
						cancelAlarm();
					}
					CloudAuth.callback.onStatus(success,info);

					if(success || !status.getBoolean("stopConnect",true)){
						startAlarm(); // 启动心跳
					}

					break;
					case 1:
						//处理服务器推送数据
						JsonData data = (JsonData)msg.obj;

						//发送消息到达确认
						String msgId = data.getString("msgid", null);
						if(msgId != null){
							connection.sendMsgAck(msgId);
						}
						dispatchPush(data);

						break;
					case 2:
						//处理连接异常消息
						connection.disconnect();
						//确保容错机制
						if((System.currentTimeMillis() - lastConnectTime) > 1000){
							connect();
						}
						lastConnectTime = System.currentTimeMillis();
						break;
					default:
						break;
				}
			}
		};
	}

	/**
	 * 连接
	 */
	private void connect(){
		connection = new ConnectionManager(handler, userName);
		connection.startConnect();
	}

	/**
	 * 处理服务器主动推送的数据
	 */
	private void dispatchPush(final JsonData data){
		Log.i("test", "接收到推送：" + data);
		int pushType = data.getInt("pushtype",0);
		// Each push's time is passed to TokenStore before dispatch.
		TokenStore.syncTime(data.optLong("time"));

		// Push types 16 and 40 reach the callback as results 1 and 2 with the raw JSON; type 1 and
		// any other type become errors 1000 and 1004.
		if(pushType == 1){
			CloudAuth.callback.onError(1000,"引擎不支持Otp推送认证！",null);
		}else if(pushType == 16){
			Log.d("PushServie", "收到推送消息了" + data);
			CloudAuth.callback.onResult(1, data.toString(),System.currentTimeMillis());
		}else if(pushType == 40){
			CloudAuth.callback.onResult(2, data.toString(),System.currentTimeMillis());
		}else{
			Log.d(TAG, "【YunxinSDK】PushService收到了其他的推送..........");
			CloudAuth.callback.onError(1004, "", "");
		}
	}
	
	private void checkConnection() {
		// Without a network the service stops itself rather than waiting; the next start command
		// checks again.
		if(!TokenStore.isNetworkAvailable(PushService.this)){
			Log.d(TAG, "当前没有可用的网络连接，等待网络...");
			//提示网络不可用,等待网络恢复
			PushService.this.stopSelf();
		}else{
			if(connection != null && connection.isConnected()){
				connection.flushSend();
			}else{
				//准备连接
				connect();
			}
		}
	}

	/**
	 * 启动心跳
	 */
	private void startAlarm(){
		if(alarmIntent == null){
			Intent startIntent = new Intent(getApplicationContext(), PushService.class);
			// cancelAlarm builds the same intent with the same request code 111, so either method
			// can create the PendingIntent that the other cancels.
			alarmIntent = PendingIntent.getService(getApplicationContext(), 111, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		// The first wake-up is 60 s from now and then every 60 s; each one delivers a start
		// command to this service.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis()+60*1000,
                60*1000,
                alarmIntent
        );//定时唤醒
	}

	/**
	 * 取消心跳
	 */
	private void cancelAlarm(){
		if(alarmIntent == null){
			Intent stopIntent = new Intent(getApplicationContext(), PushService.class);
			alarmIntent = PendingIntent.getService(getApplicationContext(), 111, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		alarmManager.cancel(alarmIntent);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "@@  YunxinSDK >> PushService onDestroy.");
		if(connection!=null&&connection.isConnected()){
			connection.disconnect();
		}
		handler.removeCallbacksAndMessages(null);
		cancelAlarm();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The user name is read only while it is unset, because alarm intents carry no extras.
		if(TextUtils.isEmpty(userName)){
			if(intent != null){
				userName = intent.getStringExtra("userName");
			}
		}
		if(TextUtils.isEmpty(userName)){
			Log.d(TAG, "@@  YunxinSDK >> pushservice restart, stopself.");
			// In a fresh service instance userName is empty and the alarm intent cannot supply it,
			// so the service stops until it is started again with a user name.
			stopSelf(startId);//当前service被kill掉了或启动时intent为null 停止掉自己
		}else{
			synchronized (this) {
				checkConnection();
			}
		}
		// START_NOT_STICKY: Android does not recreate the service after a kill unless a new
		// intent, such as the alarm's, arrives.
		return START_NOT_STICKY;
	}

}
