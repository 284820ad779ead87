/*
 * Bridges game downloads and the system language to JavaScript under the module name
 * "DownloadFile". downloadGames passes the game type to the shared UpdateManager together with two
 * listeners. One listener sends each progress percentage to JavaScript as a device event. The
 * other passes the game type and final state to the JavaScript callback. getLanguage resolves a
 * promise with the language code of the default locale.
 */
package com.evtalio.tower.rncallnative;

import android.util.Log;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.evtalio.tower.checkupdate.UpdateManager;
import com.evtalio.tower.interfaces.DownloadProgress;
import com.evtalio.tower.interfaces.DownloadSuc;
import com.evtalio.tower.util.AppConsts;

import java.util.Locale;

/**
 * 下载游戏模块交互类
 */
public class DownloadFileModule extends ReactContextBaseJavaModule {

    private ReactContext reactContext;
    private String gameType;
    private Callback loadedCB;
    private Promise mPromise;

    public DownloadFileModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "DownloadFile";
    }

    /**
     * 下载游戏
     * @param gameTypeIn
     * @param loadedIn
     */
    @ReactMethod
    public void downloadGames(String gameTypeIn, Callback loadedIn) {
        // These fields are overwritten by every call. The listeners below use the captured
        // parameters gameTypeIn and loadedIn instead, so overlapping downloads each report to
        // their own callback and type.
        gameType = gameTypeIn;
        loadedCB = loadedIn;
        UpdateManager.getInstance(null).checkGameUpdate(gameType,
                new DownloadSuc(){
                    @Override
                    public void downloadSuc(int state) {
                        Log.d(AppConsts.getInstance().getLogTag(), "downloadGames callback");
                        // A React Native callback can be invoked only once, so this relies on
                        // downloadSuc firing once per download.
                        loadedIn.invoke(gameTypeIn, state);
                    }
                },
                new DownloadProgress(){
                    @Override
                    public void progress(int percentage) {
                        // A fresh map is built for each event, because a WritableMap is consumed
                        // once it is sent over the bridge.
                        WritableMap map = Arguments.createMap();
                        map.putString("gameType", gameTypeIn);
                        map.putInt("progress", percentage);

                        // JavaScript listeners subscribe under this AppConsts event name and tell
                        // games apart by gameType, for example a payload with gameType "x" and
                        // progress 40.
                        sendEvent(reactContext, AppConsts.getInstance().getRNEventDownLoadProgress(), map);
                    }
                });
    }

    /**
     * 给React Native调用,通过Promise返回系统语言
     */
    @ReactMethod
    public void getLanguage(Promise promise) {
        mPromise = promise;
        Locale locale = Locale.getDefault();
        // Gives the language part only, so a default locale of en_US resolves to "en".
        String lang = locale.getLanguage();
        mPromise.resolve(lang);
    }

    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           @Nullable ReadableMap params) {
        // Emits through RCTDeviceEventEmitter, so JavaScript receives the event through
        // DeviceEventEmitter listeners.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }
}
