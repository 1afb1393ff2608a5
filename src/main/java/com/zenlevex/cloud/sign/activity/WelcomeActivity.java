/*
 * Decides where the app goes at startup. A Handler delays the login-state check, and the server's
 * answer to queryUserInfo comes back through onSuccess2 or onError, which then open the home,
 * login or offline-home path. The pending delayed tasks are tied to this activity and are removed
 * in onDestroy.
 */
package com.zenlevex.cloud.sign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenlevex.cloud.sign.CloudApplication;
import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.cache.AppCache;
import com.zenlevex.cloud.sign.cache.SignApi;

import org.json.JSONObject;

/**
 * Startup screen. After 200 ms it shows login and register if no "at" value is cached; otherwise
 * it checks the cached token with the server after another 1000 ms.
 */
public class WelcomeActivity extends BaseActivity implements SignApi.ResultCallback{

    @Bind(R.id.startup_login)
    Button loginButton;
    @Bind(R.id.startup_regist)
    Button registButton;
    Handler startHandler;


    /**
     * The isUserOnline flag tells HomeActivity whether the server confirmed the session. Calling
     * finish removes the welcome screen from the back stack.
     */
    private void startHome(boolean isUserOnline) {
        Intent intent = new Intent(WelcomeActivity.this,HomeActivity.class);
        intent.putExtra("isUserOnline", isUserOnline);
        startActivity(intent);
        finish();
    }

    private void checkLoginState() {
        startHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // TextUtils.isEmpty treats both a null value and an empty cached "at" value as not
                // logged in.
                if (TextUtils.isEmpty(AppCache.getString("at"))) {
                    loginButton.setVisibility(View.VISIBLE);
                    registButton.setVisibility(View.VISIBLE);
                } else {
                    startHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The cached token is checked with the server: onSuccess2 or onError opens home
                            // or the login screen.
                            SignApi.queryUserInfo(WelcomeActivity.this);
                        }
                    },1000);
                }
            }
        },200);
    }

    @Override
    public void onError(int serviceId, int errorCode, String msg) {
        // Only errors for service 14 are handled. For any other service id nothing happens, and
        // the screen stays as it is.
        if(serviceId == 14){
            //登录态错误
            if(errorCode == 5 || errorCode == 6){
                //跳转到登录页面
                startActivity(new Intent(WelcomeActivity.this,LoginActivity.class));
                finish();
            }else{
                //离线登录
                startHome(false);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSuccess2(int serviceId, JSONObject rspJson) {
        //登录态正确
        if(serviceId == 14){
            // If any one of the three states equals 1, authentication starts with the user's id.
            // The home screen opens either way.
            if((rspJson.optInt("faceacstate")==1) || (rspJson.optInt("otpacstate")==1) || (rspJson.optInt("uafacstate")==1)){
                //开启鉴权服务
                ((CloudApplication)getApplicationContext()).startAuth(rspJson.optInt("id"));
            }
            startHome(true);
        }
    }

    /**
     * The welcome screen is not finished here, so pressing back on the login screen returns to it.
     */
    public void doLogin(View view){
        startActivity(new Intent(this,LoginActivity.class));
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    /**
     * This works the same as doLogin: a fade transition, and the welcome screen stays in the back
     * stack.
     */
    public void doRegist(View view){
        startActivity(new Intent(this,RegistActivity.class));
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
        // The Handler has to exist before checkLoginState, because that method posts to it right
        // away.
        startHandler = new Handler();

        checkLoginState();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Passing null removes every pending task on this handler, so a delayed check cannot run
        // or open another screen after this activity is destroyed.
        startHandler.removeCallbacksAndMessages(null);
    }

}
