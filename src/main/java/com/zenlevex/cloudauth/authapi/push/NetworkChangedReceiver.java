/*
 * Tracks the active network type in a static field and logs when the connection drops or the type
 * changes. On a change it also fills CloudAuth.appContext from the broadcast context if it is
 * still unset.
 */
package com.zenlevex.cloudauth.authapi.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zenlevex.cloudauth.authapi.CloudAuth;

public class NetworkChangedReceiver extends BroadcastReceiver {
	/**
	 * -1 means no active network, so the first network seen after a drop always counts as a
	 * change.
	 */
	private static int lastNetworkType = -1;
	private String TAG =  "NetworkChangedReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
		if(activeNetwork == null){
			Log.d(TAG,"网络连接已断开！");
			lastNetworkType = -1;
		}else{
			if(lastNetworkType != activeNetwork.getType()){
				if(CloudAuth.appContext == null){
					CloudAuth.appContext = context;
				}
				Log.d(TAG,"网络状态发生了改变！");
				lastNetworkType = activeNetwork.getType();
			}
		}
	}

}
