/*
 * Exposes one method to JavaScript that opens DownloadActivity on top of the current Activity.
 */
package com.evtalio.tower.rncallnative;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.evtalio.tower.DownloadActivity;

public class DownloadApkModule extends ReactContextBaseJavaModule {

    private ReactContext reactContext;

    private final int REQUEST_SHOWAD = 1;
    private Promise mPromise;

    public DownloadApkModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /*
     * 打开下载页面
     */
    @ReactMethod
    public void downloadApk() {
        try{
            //获取当前Activity
            Activity activity = getCurrentActivity();
            // When no Activity is current, nothing is opened. The method returns nothing to
            // JavaScript, and errors are caught here, so the caller cannot tell whether the page
            // opened.
            if (null != activity) {
                final Intent intent = new Intent(activity, DownloadActivity.class);
                activity.startActivity(intent);
            }
        }
        catch(Exception e){

        }
    }

    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           @Nullable ReadableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module by this name, for example
        // NativeModules.downloadApk.downloadApk().
        return "downloadApk";
    }
}
