/*
 * Reads the push socket in a loop, joins the received text into complete JSON responses and posts
 * each one to the handler. A resptype 2 reply becomes a what 0 connection status, and any other
 * response becomes a what 1 push. A read error or end of stream while running is posted as what 2.
 * close, which ConnectionManager.disconnect also calls, stops the loop and shuts the socket.
 */
package com.zenlevex.cloudauth.authapi.push;

import android.os.Handler;
import android.util.Log;

import com.zenlevex.cloudauth.authapi.internal.ApiClient;
import com.zenlevex.cloudauth.authapi.internal.ErrorMessages;
import com.zenlevex.cloudauth.authapi.internal.JsonData;

import java.io.InputStream;
import java.net.Socket;

public class ReceiveTask implements Runnable{
    private static  String TAG = ReceiveTask.class.getSimpleName();
    private Handler handler;
    private Socket socket;
    private boolean running ;

    public ReceiveTask(Handler handler, Socket socket){
        this.handler = handler;
        this.socket = socket;
        this.running = true;
    }

    /**
     * 断开监听
     */
    public void close(){
        // Cleared first so that the exception a blocked read gets from the closed socket is not
        // reported as a disconnect.
        running = false;
        try{
            if(!socket.isInputShutdown()){
                socket.shutdownInput();
            }
            if(!socket.isOutputShutdown()){
                socket.shutdownOutput();
            }
            socket.close();
            socket = null;
        }catch(Exception e){
        }
    }

    @Override
    public void run() {
        try{
            int len = 0;
            InputStream receiver = socket.getInputStream();
            byte[] buffer = new byte[4096];
            StringBuilder received = new StringBuilder();

            while(running){
                len = receiver.read(buffer);
                if(len == -1){
                    // End of stream: the server has closed the connection, which is reported as a
                    // disconnect like a read error.
                    throw new java.io.EOFException("connection closed");
                }
                byte[] resp = new byte[len];
                System.arraycopy(buffer, 0, resp, 0, len);
                String item = new String(resp,"utf-8");
                // Removes every "{}" pair, which is also the keep-alive text SendTask writes; a
                // chunk that is only "{}" becomes empty and is skipped by the length check.
                item = item.replace("{}", "");
                if(item.length() >= 2){
                    received.append(item);
                    // A response counts as complete when a chunk ends with "}"; e.g. chunks {"a":
                    // and 1} are joined and parsed once the second arrives.
                    if(item.endsWith("}")){
                        JsonData json = ApiClient.parseResponse(received.toString());
                        received.delete(0, received.length()); //唯一的清空缓冲区的地方
                        int respType = json.getInt("resptype",0);
                        if(respType == 2){
                            //连接建立时的返回
                            int result = json.getInt("result",-1);
                            JsonData status = new JsonData();
                            // Result 0 means connected; result 6 has its own message, and other
                            // codes are looked up in ErrorMessages.
                            status.put("connected", result==0);
                            if(result != 0){
                                if(result == 6){
                                    status.put("error", "该用户未注册，请先进行人脸注册！");
                                }	else {
                                    status.put("error", ErrorMessages.getErrorMessage(result));
                                }
                            }
                            handler.obtainMessage(0,status).sendToTarget();
                        }else{
                            handler.obtainMessage(1,json).sendToTarget();
                        }
                    }
                }
            }
        }catch(Exception e){
            // After close, running is false, so errors caused by the shutdown stay silent.
            if(running){
                handler.obtainMessage(2, "网络连接断开了！"+e).sendToTarget();
                Log.e(TAG,"receiveTask任务发生错误，网络连接断开！"+e.getMessage());
                e.printStackTrace();
            }

        }finally{
            close();
        }
    }
}
