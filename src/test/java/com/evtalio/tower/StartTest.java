/*
 * Robolectric tests of what a launch does with the platform token and the app package, run against
 * the server held by ServerTest. Each test sets up the server or the token file, calls launch(),
 * then checks the token in AppConsts, the token file, the log and the JS bundle path React Native
 * would load.
 */
package com.evtalio.tower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evtalio.tower.util.AppConsts;
import com.evtalio.tower.util.Utils;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends ServerTest {

    /**
     * This is the token store inside the app's files directory, built from AppConsts' folder and
     * file name, so tests read and seed the same file the app uses.
     */
    private static File tokenFile() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(),
                AppConsts.getInstance().getStoreDataPath() + File.separator + AppConsts.getInstance().getStoreDataFileName());
    }

    /**
     * getJSBundleFile is protected in ReactNativeHost, hence reflection; invoke still dispatches
     * to the application's own override, so this returns the path the app would give React Native.
     */
    private static String bundleFile() throws Exception {
        ReactNativeHost host = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
        Method getJSBundleFile = ReactNativeHost.class.getDeclaredMethod("getJSBundleFile");
        getJSBundleFile.setAccessible(true);
        return (String) getJSBundleFile.invoke(host);
    }

    @Test
    public void firstStartFetchesAndStoresTokenThenUpdatesAppPackage() throws Exception {
        serveZip("app", "index.android.bundle", "img/a.png");
        // No package has been downloaded yet, so the host reports no bundle path.
        assertNull(bundleFile());

        launch();

        String token = AppConsts.getInstance().getPlatToken();
        assertFalse(token.isEmpty());
        assertEquals(token, Utils.readFileToMap(tokenFile()).get("0"));
        File bundle = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app/index.android.bundle");
        // The expected content is the entry's own name as passed to serveZip.
        assertEquals("index.android.bundle", new String(Files.readAllBytes(bundle.toPath())));
        assertTrue(new File(bundle.getParentFile(), "img/a.png").isFile());
        assertEquals(bundle.getAbsolutePath(), bundleFile());
    }

    @Test
    public void storedTokenIsUsedWithoutRequest() throws Exception {
        Utils.writeFiles(tokenFile().getPath(), new String[]{"stored"});

        launch();

        assertEquals("stored", AppConsts.getInstance().getPlatToken());
        // A one-entry array reads back as key "0", the layout the app writes, and launch leaves
        // the file as it was.
        assertEquals(Map.of("0", "stored"), Utils.readFileToMap(tokenFile()));
    }

    @Test
    public void refusedPairLogsMessageStoresNothingAndGoesOn() throws Exception {
        server.stop();
        startServer("not the app's password");

        launch();

        assertEquals("", AppConsts.getInstance().getPlatToken());
        assertFalse(tokenFile().exists());
        // The app logs the server's refusal message under its own tag rather than failing the
        // launch.
        assertTrue(ShadowLog.getLogsForTag(AppConsts.getInstance().getLogTag()).stream()
                .anyMatch(item -> item.msg.equals("wrong account or password")));
    }

    @Test
    public void unreachableServerStillOpensMain() throws Exception {
        server.stop();

        launch();

        // The launch still completes with no server, but nothing is downloaded, so the bundle path
        // stays null.
        assertNull(bundleFile());
    }
}
