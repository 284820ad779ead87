/*
 * Looks for the platform token in three places in turn and stops at the first hit. It checks the
 * value already held in AppConsts, then the entry stored in a local data file, then asks the token
 * URL using the account and password taken from AppConsts. A token found in the file or over the
 * network is put into AppConsts, and a network token is also written to the file. After the
 * lookup, checkUpdate is called on mContext. On the network path this call happens in the request
 * callback, or right away if starting the request throws.
 */
package com.evtalio.tower.platform;

import android.util.Log;

import com.evtalio.tower.EnterAppActivity;
import com.evtalio.tower.interfaces.HttpRequestSuc;
import com.evtalio.tower.net.HttpConnectionsTask;
import com.evtalio.tower.util.AppConsts;
import com.evtalio.tower.util.Utils;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取平台凭证
 */
public class PlatformAuthtication {
    /**
     * The activity whose checkUpdate is called when the lookup finishes.
     */
    private EnterAppActivity mContext;//EnterAppActivity引用
    /**
     * Base directory that the store-data path and file name are appended to.
     */
    private String mAbsolutePath;//应用目录绝对路径
    /**
     * PlatformAuthtication的构造函数
     * @param _absoluteFilePath-已经创建到的文件目录
     */
    public PlatformAuthtication(String _absoluteFilePath, EnterAppActivity _context){
        mAbsolutePath = _absoluteFilePath;
        mContext = _context;
    }

    /**
     * 1.首先AppConsts的mPlatToken有则返回
     * 2.获取本地存储的token，不为空则存储到AppConsts的mPlatToken，返回
     * 3.向服务器请求，获得则存储到本地，并存到AppConsts中
     */
    public void checkPlatToken(){
        // An empty string means no token is held yet in this process.
        String platToken = AppConsts.getInstance().getPlatToken();
        Log.d(AppConsts.getInstance().getLogTag(), "0token: " + ("".equals(platToken) ? "empty" : "***"));
        if( "".equals(platToken) ){
            // If reading the file throws, platToken keeps its empty value, so the code falls
            // through to the network request.
            try {
                platToken = getLocalStorePlatToken();
                Log.d(AppConsts.getInstance().getLogTag(), "1token: " + ("".equals(platToken) ? "empty" : "***"));
            }
            catch (Exception e){
                Log.d(AppConsts.getInstance().getLogTag(), e.getStackTrace().toString());
            }

            if( "".equals(platToken) ){
                try{
                    // checkUpdate is not called here when the request starts, because the request
                    // callback calls it when it finishes.
                    getNetPlatToken();
                }
                catch(Exception e){
                    // If building or starting the request throws, the update check still runs,
                    // without a token.
                    mContext.checkUpdate();
                    Log.d(AppConsts.getInstance().getLogTag(), e.getStackTrace().toString());
                }
            }
            else{
                // Caches the file token in AppConsts, so a later checkPlatToken call stops at the
                // first check.
                AppConsts.getInstance().setPlatToken(platToken);
                mContext.checkUpdate();
            }
        }
        else {
            mContext.checkUpdate();
        }
    }
    /**
     * 将token写入本地文件
     * @param token
     */
    private void storeLocalPlatToken( String token){
        //若所需存储的信息为空
        if( null == token || token.isEmpty()){
            // A null or empty token leaves both AppConsts and the file unchanged.
            return;
        }
        //存到AppConsts中
        AppConsts.getInstance().setPlatToken(token);

        Log.d(AppConsts.getInstance().getLogTag(), "2token: ***");
        //存到文件中
        String [] info = new String[1];
        // The token is written as the only entry. getLocalStorePlatToken reads it back under the
        // key "0".
        info[0] = token;
        // A failed write is only logged. AppConsts already holds the token, so the current session
        // still uses it.
        try {
            Utils.writeFiles(mAbsolutePath + File.separator + AppConsts.getInstance().getStoreDataPath() + File.separator +
                             AppConsts.getInstance().getStoreDataFileName(), info);
        }
        catch(Exception e){
            Log.d(AppConsts.getInstance().getLogTag(),"PlatformAuthtication.storeLocalPlatToken write to file exception.");
            e.printStackTrace();
        }
    }

    /**
     * 从中台获取token，取到时存到本地，并存到AppConsts中
     * @throws Exception
     */
    private void getNetPlatToken() throws Exception{

        //传递的参数
        JSONObject httpParams = new JSONObject();
        httpParams.put(AppConsts.getInstance().getPlatAccountKey(), AppConsts.getInstance().getPlatAccountVal());
        httpParams.put(AppConsts.getInstance().getPlatPasswordKey(), AppConsts.getInstance().getPlatPasswordVal());

        // Sends one URL with one JSON body. The callback reads the reply for that single request
        // at index 0.
        new HttpConnectionsTask(new String[]{AppConsts.getInstance().getPlatformAccessTokenUrl()}, new JSONObject[]{httpParams},
                                                                new HttpRequestSuc(){
                                                                    //成功时的逻辑操作
                                                                    @Override
                                                                    public void httpRequestSuc(int connectState, JSONObject[] jsonObjList) {
                                                                        try {
                                                                            JSONObject jsonObj = jsonObjList[0];
                                                                            int code = jsonObj.getInt(AppConsts.getInstance().getCodeKey());
                                                                            // Only when the code equals getCodeOK is the token
                                                                            // taken from the data object. Otherwise the server
                                                                            // message is logged and nothing is stored.
                                                                            if(AppConsts.getInstance().getCodeOK() == code) {
                                                                                JSONObject jsonData = jsonObj.getJSONObject(AppConsts.getInstance().getDataKey());
                                                                                //存储
                                                                                storeLocalPlatToken(jsonData.getString(AppConsts.getInstance().getHttpRequestTokenKey()));
                                                                                Log.d(AppConsts.getInstance().getLogTag(), "3token: ***");
                                                                            }
                                                                            else{
                                                                                String msg = jsonObj.getString(AppConsts.getInstance().getMsgKey());
                                                                                Log.d(AppConsts.getInstance().getLogTag(), msg);
                                                                            }
                                                                        } catch(Exception e){
                                                                            // Missing keys or a bad reply are caught here, so
                                                                            // the checkUpdate call below still runs.
                                                                            e.printStackTrace();
                                                                        }
                                                                        mContext.checkUpdate();
                                                                    }
                                                                });
    }

    /**
     * 获取存储在本地文件中的token，若无或为空则为""
     */
    private String getLocalStorePlatToken() throws Exception {
        // Stays "" when the map is empty, has no key "0", or holds a null or empty value there.
        // Errors from reading the file reach the caller.
        String token = "";
      //获取文件信息到map中
        Map<String, String> data = Utils.readFileToMap(new File(mAbsolutePath + File.separator + AppConsts.getInstance().getStoreDataPath() + File.separator +
                                              AppConsts.getInstance().getStoreDataFileName()));

      if( !data.isEmpty())
      {
          if( data.containsKey("0")) {
              String temp = data.get("0");
              if (null != temp && !temp.isEmpty()) {
                  token = temp;
              }
          }
      }

        return token;
    }
}
