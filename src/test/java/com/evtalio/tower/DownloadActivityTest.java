/*
 * Robolectric tests of DownloadActivity against the local PlatformServer. The first serves an APK
 * and checks the progress, the file contents and that the install commit reports back to the page;
 * the second serves nothing and expects the page to close.
 */
package com.evtalio.tower;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ProgressBar;

import com.evtalio.tower.util.AppConsts;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DownloadActivityTest extends ServerTest {

    @Test
    public void downloadsApkAndHandsItToInstaller() throws Exception {
        // 100,000 bytes from a Random seeded with 1 give fixed content to compare byte for byte
        // after the download.
        byte[] apk = new byte[100000];
        new java.util.Random(1).nextBytes(apk);
        Files.write(new File(served.getRoot(), AppConsts.getInstance().getApkFileName()).toPath(), apk);

        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // The first activity started from the page is the target of the commit's PendingIntent, so
        // once it appears installApk has committed.
        waitFor(() -> null != shadowOf(activity).peekNextStartedActivity());

        assertEquals(100, ((ProgressBar) shadowOf(activity).getContentView()).getProgress());
        assertArrayEquals(apk, Files.readAllBytes(new File(activity.getFilesDir(), AppConsts.getInstance().getApkFileName()).toPath()));
        // The installer's session was committed and reports back to this page.
        assertEquals(DownloadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closesWhenNoApkIsServed() {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        waitFor(activity::isFinishing);
    }
}
