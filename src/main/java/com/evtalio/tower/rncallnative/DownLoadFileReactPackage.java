/*
 * Registers five native modules with React Native for the given context and supplies no native
 * view managers.
 */
package com.evtalio.tower.rncallnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 实现与React Native通信的ReactPackage接口
 */
public class DownLoadFileReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds new instances of every module, and all of them share the same
        // reactContext.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new DownloadFileModule(reactContext));
        modules.add(new GPay(reactContext));
        modules.add(new WXLoginModule(reactContext));
        modules.add(new HWadsShowModule(reactContext));
        modules.add(new DownloadApkModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An empty list means this package adds no native UI components.
        return Collections.emptyList();
    }
}
