/*
 * React Native module that JS finds under the name WXLogin; it declares no methods, so JS can look
 * it up but can call nothing on it.
 */
package com.evtalio.tower.rncallnative;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class WXLoginModule extends ReactContextBaseJavaModule {

    public WXLoginModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS reaches this module as NativeModules.WXLogin.
        return "WXLogin";
    }
}
