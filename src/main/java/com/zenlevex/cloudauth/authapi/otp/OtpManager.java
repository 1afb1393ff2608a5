/*
 * Produces one-time passwords from a locally stored token and creates that token from activation
 * data. Each outcome is reported as a JSON string with a numeric result code and a message.
 * activate turns the server's factor into a seed and saves it hex-encoded through TokenStore,
 * along with the algorithm id, the token serial and the clock difference to the server.
 * generateOtp reads that record back and feeds it to the OTP engine, so activate must succeed
 * before generateOtp can return result 0, and deactivate removes the record so later calls report
 * 1005.
 */
package com.zenlevex.cloudauth.authapi.otp;

import com.ft.otp.alg.ac.TokenFactor;
import com.ft.otp.alg.util.AlgHelper;
import com.ft.otp.api.FtIntegratedApi;
import com.zenlevex.cloudauth.authapi.internal.JsonData;
import com.zenlevex.cloudauth.authapi.internal.TokenStore;

import java.io.FileNotFoundException;

public class OtpManager {

    /**
     * 生成onetime-password
     */
    public static String generateOtp(){
        JsonData result = new JsonData();
        try{
            JsonData tokenInfo = TokenStore.loadToken();
            //解析令牌数据
            //{tokensn:"",algid:0,secret:"",timeoffset:0}
            int algId = tokenInfo.getInt("algid",0);
            String secretBase16 = tokenInfo.getString("secret","");
            // The stored offset is in seconds, so it is cut to whole minutes; e.g. 125 gives 2,
            // and -30 gives 0 because Java division truncates toward zero.
            int timeIdx = tokenInfo.getInt("timeoffset",0) / 60;
            String otp = FtIntegratedApi.genOTP(algId, AlgHelper.hexStringToBytes(secretBase16), System.currentTimeMillis() / 1000, timeIdx);
            result.put("result",0).put("otp",otp).put("message","获取Otp成功");
        }catch (FileNotFoundException e){
            result.putValue("result", 1005).putValue("message","令牌不存在，请重新激活");
        }catch (Exception e){
            e.printStackTrace();
            result.putValue("result",1000).putValue("message","获取Otp失败，请重新激活");
        }

        return result.toString();
    }

    /***
     * 激活令牌
     * @return String JsonData
     */
    public static String activate(final String content){
        JsonData result = new JsonData();

        JsonData json = JsonData.parse(content);
        // All four keys must be present; otherwise nothing is stored and result 1 is returned.
        if(json.has("token") && json.has("algid") && json.has("factor") && json.has("time")){
            String tokensn  = json.optString("token",null);
            int algId       = json.optInt("algid",0);
            long seedTime   = json.optLong("time");
            String factor   = json.optString("factor",null);

            // Server time minus device time in seconds; e.g. time 1000 with a local clock of 940
            // stores 60.
            long deltaTime = seedTime - System.currentTimeMillis()/1000;

            byte[] secret = TokenFactor.getFactorToSeed(factor);

            String secretHex = AlgHelper.bytesToHexs(secret);

            JsonData storeData = new JsonData();
            storeData.putValue("tokensn",tokensn)
                    .putValue("algid",algId)
                    .putValue("secret",secretHex)
                    .putValue("timeoffset",deltaTime);

            try{
                TokenStore.saveToken(storeData.toString());
                result.put("result",0).put("message","激活成功");
            }catch (Exception e){
                result.putValue("result",1008).putValue("message","保存数据失败！");
                e.printStackTrace();
            }

        }else {
            result.putValue("result", 1);
            result.putValue("message","激活数据格式不正确！");
        }

        return result.toString();
    }

    public static void deactivate(){
        TokenStore.deleteToken();
    }
}
