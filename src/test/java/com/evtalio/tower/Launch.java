package com.evtalio.tower;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import com.evtalio.tower.util.AppConsts;

/**
 * The start example (not part of the test suite): runs the platform stand-in, serving an app
 * package, and starts the app as the launcher does, twice; prints the app's log and the next screen.
 */
public class Launch extends ServerTest {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        serveZip("app", "index.android.bundle");
        System.out.println("== first start, platform stand-in at " + server.getAddress());
        launch();
        System.out.println("== opened " + MainActivity.class.getSimpleName());
        AppConsts.getInstance().setPlatToken("");
        System.out.println("== second start, token only in the file");
        launch();
        System.out.println("== opened " + MainActivity.class.getSimpleName());
    }
}
