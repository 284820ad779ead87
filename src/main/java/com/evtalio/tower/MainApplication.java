/*
 * Supplies the React Native host used by MainActivity: developer support is off, the packages are
 * the stock one plus DownLoadFileReactPackage, and the bundle comes from the downloaded app
 * package once one is unpacked.
 */
package com.evtalio.tower;

import android.app.Application;

import com.evtalio.tower.rncallnative.DownLoadFileReactPackage;
import com.evtalio.tower.util.AppConsts;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new MainReactPackage(), new DownLoadFileReactPackage());
        }

        /**
         * 有更新后的应用资源包时加载它的bundle，否则为null（使用assets中的bundle）
         */
        @Override
        protected String getJSBundleFile() {
            // UpdateManager unpacks the "app" package into filesDir/app/, so this file exists
            // after a successful update; null makes the host load the bundle from assets.
            File bundle = new File(getFilesDir(), AppConsts.getInstance().getAppAssetName() + File.separator + "index.android.bundle");
            return bundle.exists() ? bundle.getAbsolutePath() : null;
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
