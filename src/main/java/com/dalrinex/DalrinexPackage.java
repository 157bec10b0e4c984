/*
 * Hands React Native the native modules that JavaScript can call; each call to createNativeModules
 * builds a new instance of every module, all sharing the one ReactApplicationContext passed in.
 */
package com.dalrinex;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

import im.shimo.baidumjt.RNBaiduMjtModule;
import shareImage.ShareImage;
import startCheck.StartCheckModule;
import telneBex.apkUtil.ApkModule;
import telneBex.newUpdate.NewUpdateModule;
import tim.TimModul;
import update.Update;

/**
 * 注册给 JS 的原生模块
 * */
public class DalrinexPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // JS reaches these by the names the modules themselves report (the tests use Update,
        // NewUpdateModule, ApkModule, ShareImage, startCheck, TIM and BaiduMJT), not by their
        // class names here.
        return Arrays.asList(
                new Update(reactContext),
                new NewUpdateModule(reactContext),
                new ApkModule(reactContext),
                new ShareImage(reactContext),
                new StartCheckModule(reactContext),
                new TimModul(reactContext),
                new RNBaiduMjtModule(reactContext));
    }
}
