/*
 * Process-wide singleton holding fixed protocol strings and two mutable values: the platform
 * server's base address and the platform token. Every URL getter joins the current address at call
 * time, so setPlatformServer redirects all requests made afterwards, as ServerTest does.
 */
package com.evtalio.tower.util;

/**
 * 应用常量与运行时共享的数据（单例）
 */
public class AppConsts {
    private static AppConsts _instance = null;

    //平台服务器地址，所有URL都由它拼成
    private String mPlatformServer = "http://localhost:8086";
    //平台token，为""表示还没有
    private String mPlatToken = "";

    private AppConsts() {}

    // 单例
    public static AppConsts getInstance() {
        if (_instance == null) {
            _instance = new AppConsts();
        }
        return _instance;
    }

    public String getLogTag() { return "Tower"; }

    public int getHttpReadTimeout() { return 10000; }
    public int getHttpConnectTimeout() { return 10000; }
    public String getHttpRequestMethod() { return "POST"; }
    public String getHttpDownloadMethod() { return "GET"; }
    /**
     * Each Key and Val pair gives a header name and the value sent with it.
     */
    public String getHttpRequestAccept() { return "Accept"; }
    public String getHttpRequestAcceptVal() { return "application/json"; }
    public String getHttpRequestContentType() { return "Content-Type"; }
    public String getHttpRequestContentTypeVal() { return "application/json;charset=UTF-8"; }
    public String getEncoding() { return "UTF-8"; }

    //token存储的目录与文件名
    public String getStoreDataPath() { return "data"; }
    public String getStoreDataFileName() { return "platToken.txt"; }

    /**
     * Account and password values sent to obtain a platform token; ServerTest starts its server
     * with these same values.
     */
    public String getPlatAccountKey() { return "account"; }
    public String getPlatAccountVal() { return "tower"; }
    public String getPlatPasswordKey() { return "password"; }
    public String getPlatPasswordVal() { return "tower2020"; }

    public void setPlatformServer(String platformServer) { mPlatformServer = platformServer; }
    public String getPlatformAccessTokenUrl() { return mPlatformServer + "/platform/token"; }
    public String getPlatformUpdateUrl() { return mPlatformServer + "/platform/update"; }
    /**
     * Builds <server>/download/tower.apk from the current address and the file name below, which
     * DownloadActivity also uses for its local copy.
     */
    public String getApkDownloadUrl() { return mPlatformServer + "/download/" + getApkFileName(); }
    public String getApkFileName() { return "tower.apk"; }
    //应用自身资源包的名字
    public String getAppAssetName() { return "app"; }

    //服务器返回的字段
    public String getCodeKey() { return "code"; }
    /**
     * Compared with the code field of update responses; any other value makes UpdateManager report
     * 2.
     */
    public int getCodeOK() { return 0; }
    public String getDataKey() { return "data"; }
    public String getMsgKey() { return "msg"; }
    public String getHttpRequestTokenKey() { return "token"; }
    public String getTypeKey() { return "type"; }
    public String getNameKey() { return "name"; }
    public String getVersionKey() { return "version"; }
    public String getUrlKey() { return "url"; }

    //发给React Native的下载进度事件名
    public String getRNEventDownLoadProgress() { return "downloadProgress"; }

    public String getPlatToken() { return mPlatToken; }
    /**
     * UpdateManager sends whatever is stored here with each check; ServerTest resets it to ""
     * before every test.
     */
    public void setPlatToken(String platToken) { mPlatToken = platToken; }
}
