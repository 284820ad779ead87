/*
 * Splash page that starts the platform token check on creation and, through checkUpdate, refreshes
 * the app package before opening MainActivity.
 */
package com.evtalio.tower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evtalio.tower.checkupdate.UpdateManager;
import com.evtalio.tower.interfaces.DownloadSuc;
import com.evtalio.tower.platform.PlatformAuthtication;

/**
 * 启动页：获取平台token，更新应用资源包，然后进入MainActivity
 */
public class EnterAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PlatformAuthtication(getFilesDir().getAbsolutePath(), this).checkPlatToken();
    }

    /**
     * 更新应用资源包，无论结果如何都进入MainActivity
     */
    public void checkUpdate() {
        UpdateManager.getInstance(this).checkAppUpdate(new DownloadSuc() {
            @Override
            public void downloadSuc(int downloadState) {
                // The state is ignored, so a failed update (2) still opens MainActivity with
                // whatever bundle is on disk; finish keeps Back from returning here.
                startActivity(new Intent(EnterAppActivity.this, MainActivity.class));
                finish();
            }
        }, null);
    }
}
