/*
 * Downloads the APK named by AppConsts from the platform server into the app's files directory,
 * showing progress on a bar with range 0 to 100. It then streams the file into a PackageInstaller
 * session and commits it. A download state other than 1, or any exception while installing, closes
 * the page. The commit's result comes back to this same activity through onNewIntent, which either
 * opens the confirmation screen carried in the result or finishes.
 */
package com.evtalio.tower;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import com.evtalio.tower.interfaces.DownloadProgress;
import com.evtalio.tower.interfaces.DownloadSuc;
import com.evtalio.tower.net.HttpDownloaderTask;
import com.evtalio.tower.util.AppConsts;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 下载APK并交给系统安装，失败时关闭
 */
public class DownloadActivity extends Activity {
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The horizontal style attribute gives a determinate bar; the default ProgressBar style is
        // an indeterminate spinner that ignores setProgress.
        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        setContentView(mProgressBar);

        final File apkFile = new File(getFilesDir(), AppConsts.getInstance().getApkFileName());
        new HttpDownloaderTask(new String[]{AppConsts.getInstance().getApkDownloadUrl()}, new String[]{apkFile.getAbsolutePath()},
                new DownloadSuc() {
                    @Override
                    public void downloadSuc(int downloadState) {
                        // Only state 1 counts as a finished download.
                        if (1 == downloadState) {
                            installApk(apkFile);
                        } else {
                            finish();
                        }
                    }
                },
                new DownloadProgress() {
                    @Override
                    public void progress(int downloadProgress) {
                        mProgressBar.setProgress(downloadProgress);
                    }
                });
    }

    /**
     * Android 7及以上不接受file://，所以通过PackageInstaller会话交给系统安装
     */
    private void installApk(File apkFile) {
        try {
            PackageInstaller installer = getPackageManager().getPackageInstaller();
            int sessionId = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            PackageInstaller.Session session = installer.openSession(sessionId);
            // The write stream must be closed before commit, and try-with-resources closes it at
            // the end of this block; passing the file length tells the session how many bytes to
            // expect.
            try (InputStream in = new FileInputStream(apkFile);
                 OutputStream out = session.openWrite(apkFile.getName(), 0, apkFile.length())) {
                byte[] buffer = new byte[8192];
                int readSize;
                while (-1 != (readSize = in.read(buffer))) {
                    out.write(buffer, 0, readSize);
                }
                // fsync forces the written bytes to storage before the stream closes and the
                // session is committed.
                session.fsync(out);
            }
            // 安装结果（含需要用户确认的界面）回到本页面的onNewIntent
            Intent intent = new Intent(this, DownloadActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Using sessionId as the request code keeps the PendingIntents of different sessions
            // apart, and FLAG_MUTABLE lets the installer add its status extras to the intent.
            PendingIntent pending = PendingIntent.getActivity(this, sessionId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            session.commit(pending.getIntentSender());
            session.close();
        } catch (Exception e) {
            Log.d(AppConsts.getInstance().getLogTag(), "DownloadActivity install: " + e);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the user must confirm, the installer puts the confirmation screen's intent under
        // EXTRA_INTENT; other results carry none, so the page closes.
        Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (null != confirm) {
            startActivity(confirm);
        } else {
            finish();
        }
    }
}
