/*
 * Tests the network tasks and asset copying against the local PlatformServer or a raw socket. The
 * network cases show that a batch reports one state for all its URLs and leaves a failed slot
 * empty, and that a stalled transfer ends at the read timeout. The last case shows that copyFile
 * keeps a file that already exists.
 */
package com.evtalio.tower;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtalio.tower.net.HttpConnectionsTask;
import com.evtalio.tower.net.HttpDownloaderTask;
import com.evtalio.tower.packassets.DealPackAssets;
import com.evtalio.tower.util.AppConsts;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NetTest extends ServerTest {

    @Test
    public void oneFailedRequestGivesStateZeroAndAnEmptySlot() throws Exception {
        List<JSONObject[]> answers = new ArrayList<>();
        int[] state = {-1};
        // The first URL reaches the token endpoint with an empty body and gets a JSON error
        // answer; the second path does not exist, and that alone makes the batch state 0.
        new HttpConnectionsTask(new String[]{AppConsts.getInstance().getPlatformAccessTokenUrl(), server.getAddress() + "/none"},
                new JSONObject[]{new JSONObject(), new JSONObject()},
                (connectState, respondData) -> {
                    state[0] = connectState;
                    answers.add(respondData);
                });
        waitFor(() -> !answers.isEmpty());
        assertEquals(0, state[0]);
        assertEquals("wrong account or password", answers.get(0)[0].getString("msg"));
        // The failed request's slot holds an empty JSONObject, at the same index as its URL.
        assertEquals(0, answers.get(0)[1].length());
    }

    @Test
    public void oneMissingFileGivesStateTwo() throws Exception {
        File served = serveZip("a");
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        List<Integer> states = new ArrayList<>();
        new HttpDownloaderTask(new String[]{server.getAddress() + "/download/a.zip", server.getAddress() + "/download/b.zip"},
                new String[]{dir + "/a.zip", dir + "/b.zip"}, states::add, null);
        waitFor(() -> !states.isEmpty());
        // b.zip is not served, so state 2 is reported once, yet a.zip is still fully downloaded.
        assertEquals(List.of(2), states);
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(dir, "a.zip").toPath()));
    }

    @Test
    public void stalledDownloadFailsAfterReadTimeout() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        List<Integer> states = new ArrayList<>();
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new HttpDownloaderTask(new String[]{"http://127.0.0.1:" + listener.getLocalPort() + "/a.zip"},
                    new String[]{dir + "/a.zip"}, states::add, null);
            try (Socket peer = listener.accept()) {
                // The headers promise 10 bytes but only 2 are sent, and the socket stays open
                // while waiting, so only the read timeout can end the download; waitFor polls for
                // about 20 seconds.
                peer.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nab".getBytes());
                waitFor(() -> !states.isEmpty());
            }
        }
        assertEquals(List.of(2), states);
    }

    @Test
    public void copyFileCopiesAnAssetOnceAndKeepsAnExistingFile() throws Exception {
        String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/copied/";
        File target = new File(dir, "copy.txt");
        DealPackAssets.getIns().copyFile(RuntimeEnvironment.getApplication(), "asset.txt", "copy.txt", dir);
        assertEquals("asset\n", new String(Files.readAllBytes(target.toPath())));

        Files.write(target.toPath(), "changed".getBytes());
        // The second copy finds the target present and leaves the changed contents in place.
        DealPackAssets.getIns().copyFile(RuntimeEnvironment.getApplication(), "asset.txt", "copy.txt", dir);
        assertEquals("changed", new String(Files.readAllBytes(target.toPath())));
    }
}
