/*
 * Keeps downloaded resource packages current. It reads a package's stored version, posts it with
 * the platform token to the update URL, and compares it with the version the server returns. When
 * they differ, it downloads the zip, unpacks it and records the new version. The app package and
 * game packages share this path and differ only in the type and name sent.
 */
package com.evtalio.tower.checkupdate;

import android.content.Context;
import android.util.Log;

import com.evtalio.tower.enums.AssetType;
import com.evtalio.tower.interfaces.DownloadProgress;
import com.evtalio.tower.interfaces.DownloadSuc;
import com.evtalio.tower.interfaces.HttpRequestSuc;
import com.evtalio.tower.net.HttpConnectionsTask;
import com.evtalio.tower.net.HttpDownloaderTask;
import com.evtalio.tower.packassets.DealPackAssets;
import com.evtalio.tower.util.AppConsts;
import com.evtalio.tower.util.Utils;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * 检查并更新资源包（应用包或游戏包）：比较版本，下载zip，解压到应用目录
 */
public class UpdateManager {
    private static UpdateManager _instance = null;
    private Context mContext;//Application Context

    private UpdateManager() {}

    // 单例，之后的调用可以传null
    public static UpdateManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new UpdateManager();
        }
        // Each non-null context replaces the stored one; if the first call passes null, mContext
        // stays null and a later check throws at getFilesDir.
        if (null != context) {
            _instance.mContext = context.getApplicationContext();
        }
        return _instance;
    }

    /**
     * 更新应用自身的资源包
     */
    public void checkAppUpdate(DownloadSuc ds, DownloadProgress dp) {
        checkAssetUpdate(AssetType.App, AppConsts.getInstance().getAppAssetName(), ds, dp);
    }

    /**
     * 下载或更新游戏资源包
     */
    public void checkGameUpdate(String gameType, DownloadSuc ds, DownloadProgress dp) {
        checkAssetUpdate(AssetType.Game, gameType, ds, dp);
    }

    /**
     * ds只回调一次：1为已是最新或更新完成，2为失败
     */
    private void checkAssetUpdate(AssetType type, final String name, final DownloadSuc ds, final DownloadProgress dp) {
        final AppConsts consts = AppConsts.getInstance();
        // Per package name, three paths sit in the files directory: name.version, name.zip and the
        // unpacked name/; for "app" these are app.version, app.zip and app/.
        final String filesDir = mContext.getFilesDir().getAbsolutePath() + File.separator;
        final String versionPath = filesDir + name + ".version";
        final String localVersion = readLocalVersion(versionPath);
        JSONObject params = new JSONObject();
        try {
            params.put(consts.getHttpRequestTokenKey(), consts.getPlatToken());
            params.put(consts.getTypeKey(), type.toString());
            params.put(consts.getNameKey(), name);
            params.put(consts.getVersionKey(), localVersion);
        } catch (Exception e) {
            ds.downloadSuc(2);
            return;
        }

        new HttpConnectionsTask(new String[]{consts.getPlatformUpdateUrl()}, new JSONObject[]{params}, new HttpRequestSuc() {
            @Override
            public void httpRequestSuc(int connectState, JSONObject[] respondData) {
                final String version;
                String url;
                try {
                    // A failed request leaves an empty object in its slot (see NetTest), so getInt
                    // throws and the result is 2, as for a non-OK code or a missing field.
                    JSONObject json = respondData[0];
                    if (consts.getCodeOK() != json.getInt(consts.getCodeKey())) {
                        throw new Exception(json.optString(consts.getMsgKey()));
                    }
                    JSONObject data = json.getJSONObject(consts.getDataKey());
                    version = data.getString(consts.getVersionKey());
                    url = data.getString(consts.getUrlKey());
                } catch (Exception e) {
                    Log.d(consts.getLogTag(), "UpdateManager " + name + ": " + e.getMessage());
                    ds.downloadSuc(2);
                    return;
                }
                // Example: the first check sends version "" and the server answers "3", so the zip
                // is fetched; the next check sends "3", matches, and answers 1 with no download or
                // progress.
                if (version.equals(localVersion)) {
                    ds.downloadSuc(1);
                    return;
                }

                final String zipPath = filesDir + name + ".zip";
                new HttpDownloaderTask(new String[]{url}, new String[]{zipPath}, new DownloadSuc() {
                    @Override
                    public void downloadSuc(int downloadState) {
                        if (1 == downloadState) {
                            DealPackAssets.getIns().unCompressFile(zipPath, filesDir + name + File.separator);
                            try {
                                // The version is stored only after unpacking, so a failed download
                                // keeps the old version and the next check retries; a write
                                // failure here is only logged and the result stays 1.
                                Utils.writeFiles(versionPath, new String[]{version});
                            } catch (Exception e) {
                                Log.d(consts.getLogTag(), "UpdateManager store version: " + e);
                            }
                        }
                        ds.downloadSuc(downloadState);
                    }
                }, dp);
            }
        });
    }

    private String readLocalVersion(String versionPath) {
        try {
            Map<String, String> data = Utils.readFileToMap(new File(versionPath));
            // Key "0" is the first line, the one writeFiles stored; a missing or empty file, or a
            // read error, yields "".
            if (data.containsKey("0")) {
                return data.get("0");
            }
        } catch (Exception e) {
            Log.d(AppConsts.getInstance().getLogTag(), "UpdateManager read version: " + e);
        }
        return "";
    }
}
