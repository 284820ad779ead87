/*
 * Base class for Robolectric tests that need the platform server. Before each test it starts a
 * PlatformServer on a free port, serving files from a temporary folder, points AppConsts at it and
 * clears the token; after each test it stops the server. waitFor, launch and serveZip let
 * subclasses drive background tasks from the test thread, start the app and publish zip packages.
 */
package com.evtalio.tower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evtalio.tower.stubs.PlatformServer;
import com.evtalio.tower.util.AppConsts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the platform stand-in on a free port for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    protected PlatformServer server;

    @Before
    public void startServer() throws IOException {
        startServer(AppConsts.getInstance().getPlatPasswordVal());
        // AppConsts is a process-wide singleton, so a token from an earlier test would otherwise
        // carry over.
        AppConsts.getInstance().setPlatToken("");
    }

    protected void startServer(String password) throws IOException {
        server = new PlatformServer(0, served.getRoot(), AppConsts.getInstance().getPlatAccountVal(), password);
        AppConsts.getInstance().setPlatformServer(server.getAddress());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the background tasks have reported. */
    protected static void waitFor(BooleanSupplier done) {
        // Up to 2000 rounds of idling the main looper, where posted callbacks run, plus a 10 ms
        // sleep give background work about 20 seconds before the final assertion fails.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the app as the launcher does and waits until it opens MainActivity. */
    protected static EnterAppActivity launch() {
        EnterAppActivity activity = Robolectric.buildActivity(EnterAppActivity.class).setup().get();
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        return activity;
    }

    /** Serves NAME.zip holding the given entries, each named by its content. */
    protected File serveZip(String name, String... entries) throws IOException {
        // TemporaryFolder.newFile fails if the name already exists, so each package name can be
        // served once per test.
        File zip = served.newFile(name + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                // Only file entries are written, so for "dir/b.txt" the unzipper must create dir
                // itself; each entry holds its own name, so a.txt contains "a.txt".
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.getBytes(StandardCharsets.UTF_8));
            }
        }
        return zip;
    }
}
