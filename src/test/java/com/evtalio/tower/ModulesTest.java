/*
 * Calls the native modules of DownLoadFileReactPackage without a JS engine, against the local
 * PlatformServer. Game-download tests first call launch() so that a token is stored. They then
 * call downloadGames and check the callback pair (gameType, state), the progress events and the
 * unpacked files. The other tests check module names, language resolution and when downloadApk
 * opens DownloadActivity.
 */
package com.evtalio.tower;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evtalio.tower.rncallnative.DownLoadFileReactPackage;
import com.evtalio.tower.rncallnative.DownloadApkModule;
import com.evtalio.tower.rncallnative.DownloadFileModule;
import com.evtalio.tower.util.AppConsts;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Calls the modules of DownLoadFileReactPackage as JS would; device events land in events. */
public class ModulesTest extends ServerTest {
    private final List<ReadableMap> events = new ArrayList<>();
    /**
     * Each entry is the argument array of one callback invocation, such as {"g1", 1}.
     */
    private final List<Object[]> calls = new ArrayList<>();
    private ReactApplicationContext context;
    /**
     * Keyed by getName in creation order, which the module-name test compares.
     */
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();

    @Before
    public void createModules() {
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication()) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
                // RCTDeviceEventEmitter has one abstract method, so a lambda implements it; the
                // cast below succeeds only when that interface is requested, and any other event
                // name fails the assertion.
                RCTDeviceEventEmitter emitter = (name, data) -> {
                    assertEquals(AppConsts.getInstance().getRNEventDownLoadProgress(), name);
                    events.add((ReadableMap) data);
                };
                return jsInterface.cast(emitter);
            }
        };
        for (NativeModule module : new DownLoadFileReactPackage().createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
    }

    private DownloadFileModule downloadFile() {
        return (DownloadFileModule) modules.get("DownloadFile");
    }

    private void downloadGames(String gameType) throws Exception {
        calls.clear();
        events.clear();
        downloadFile().downloadGames(gameType, calls::add);
        waitFor(() -> !calls.isEmpty());
        // A short sleep and one more looper idle let late progress events arrive before the
        // checks, which require exactly one callback.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.size());
    }

    @Test
    public void packageCreatesModulesUnderTheirJsNames() {
        assertEquals(List.of("DownloadFile", "GPay", "WXLogin", "HWadsShow", "downloadApk"), new ArrayList<>(modules.keySet()));
    }

    @Test
    public void downloadGamesUnpacksOnceThenAnswersCurrent() throws Exception {
        serveZip("g1", "a.txt", "dir/b.txt");
        // Only g1.zip is served; launch() must still open MainActivity, and it leaves behind the
        // token that downloadGames sends.
        launch();

        downloadGames("g1");
        assertArrayEquals(new Object[]{"g1", 1}, calls.get(0));
        assertTrue(events.stream().allMatch(map -> "g1".equals(map.getString("gameType"))));
        assertEquals(100, events.get(events.size() - 1).getInt("progress"));
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        assertTrue(new File(files, "g1/a.txt").isFile() && new File(files, "g1/dir/b.txt").isFile());

        // The version stored by the first run now matches, so the result is 1 and no progress
        // events are emitted.
        downloadGames("g1");
        assertArrayEquals(new Object[]{"g1", 1}, calls.get(0));
        assertTrue(events.isEmpty());

        // No zip is served under this name, so the check ends with 2.
        downloadGames("missing");
        assertArrayEquals(new Object[]{"missing", 2}, calls.get(0));
    }

    @Test
    public void twoDownloadsAtOnceAnswerEachItsOwnCallback() throws Exception {
        serveZip("g1", "a.txt");
        serveZip("g2", "b.txt");
        launch();
        List<Object[]> second = new ArrayList<>();
        downloadFile().downloadGames("g1", calls::add);
        downloadFile().downloadGames("g2", second::add);
        // Both downloads run at once; each callback must receive its own game type, and both
        // games' events come through the same emitter.
        waitFor(() -> calls.size() + second.size() >= 2);
        assertArrayEquals(new Object[]{"g1", 1}, calls.get(0));
        assertArrayEquals(new Object[]{"g2", 1}, second.get(0));
        assertEquals(Set.of("g1", "g2"), events.stream().map(map -> map.getString("gameType")).collect(Collectors.toSet()));
    }

    @Test
    public void downloadGamesWithoutValidTokenFails() throws Exception {
        serveZip("g1", "a.txt");
        launch();
        // Set after launch, so the update request carries a token the server refuses and the
        // result is 2.
        AppConsts.getInstance().setPlatToken("forged");

        downloadGames("g1");
        assertArrayEquals(new Object[]{"g1", 2}, calls.get(0));
    }

    @Test
    public void getLanguageResolvesLanguageCode() throws Exception {
        List<Object> resolved = new ArrayList<>();
        for (Locale locale : new Locale[]{Locale.SIMPLIFIED_CHINESE, Locale.US}) {
            Locale.setDefault(locale);
            downloadFile().getLanguage(new PromiseImpl(args -> resolved.add(args[0]), null));
        }
        assertEquals(List.of("zh", "en"), resolved);
    }

    @Test
    public void downloadApkOpensPageFromCurrentActivityOnly() throws Exception {
        ((DownloadApkModule) modules.get("downloadApk")).downloadApk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Before onHostResume the context has no current activity, so the first call starts
        // nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Now the context's current activity is this one, and DownloadActivity is started from it.
        context.onHostResume(activity);
        ((DownloadApkModule) modules.get("downloadApk")).downloadApk();
        assertEquals(DownloadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
