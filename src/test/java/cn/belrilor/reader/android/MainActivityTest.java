/*
 * Drives the update and fullscreen plugins through a real activity. A local HTTP server supplies
 * the download, and each test checks resolved or rejected calls, emitted events, cache files,
 * started intents and window insets state.
 */
package cn.belrilor.reader.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.*;

import com.getcapacitor.*;
import com.sun.net.httpserver.HttpServer;

import insets.InsetsControllerImpl;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPhoneWindow;

import viewsupport.ViewHandle;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * 17 bytes of text repeated 10,000 times, so one copy is 170,000 bytes.
     */
    private static final byte[] APK = "not really an apk".repeat(10_000).getBytes();
    /**
     * JUnit builds a new instance for each test, so every test starts with a freshly set-up
     * activity.
     */
    private MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private HttpServer server;

    @Before
    public void serve() throws IOException {
        // Port 0 lets the system choose a free port; download reads that port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /slow sends 50 copies and sleeps 50 ms after each one, about 2.5 seconds, which
            // leaves time to cancel mid-way; every other path sends one copy.
            int times = path.equals("/slow") ? 50 : 1;
            // The declared length matches the bytes written; /missing still sends a body with its
            // 404.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, times * APK.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < times; i++, Thread.sleep(times)) {
                    out.write(APK);
                }
            } catch (IOException | InterruptedException e) {
                // the download was cancelled
            }
        });
        server.start();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private PluginCall apk(String method) throws Exception {
        // Calls a method with no arguments and waits for it to settle.
        return activity.call("BelrilorApkUpdate", method, new JSObject()).await();
    }

    private PluginCall download(String path, String sha256) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        // Doesn't wait, so a test can watch progress or cancel before the call settles.
        return activity.call("BelrilorApkUpdate", "download", new JSObject().put("url", url).put("sha256", sha256));
    }

    private Map.Entry<String, JSObject> event(int fromEnd) {
        List<Map.Entry<String, JSObject>> events = activity.plugins.get("BelrilorApkUpdate").events;
        // fromEnd 1 is the latest event and 2 the one before it; returns null while there are no
        // events, which the polling loop relies on.
        return events.isEmpty() ? null : events.get(events.size() - fromEnd);
    }

    private boolean immersive(boolean on) throws Exception {
        return activity.call("BelrilorFullscreen", "setImmersive", new JSObject().put("on", on)).await().resolved.getBoolean("immersive");
    }

    @Test
    public void downloadSavesTheCheckedApkInTheCacheDir() throws Exception {
        // Lower-case hex SHA-256 of the payload, the form the download expects.
        String sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(APK));
        JSObject done = download("/apk", sha256).await().resolved;
        assertEquals(APK.length, done.getLong("bytes"));
        File apk = new File(done.getString("path"));
        assertEquals(activity.getCacheDir(), apk.getParentFile());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // The last progress event reports 100 percent just before the completion event.
        assertEquals(100, event(2).getValue().getInt("pct"));
        assertEquals("downloadComplete", event(1).getKey());
    }

    @Test
    public void downloadRejectsMissingUrlHttpErrorAndWrongSha256() throws Exception {
        assertEquals("missing url", apk("download").rejected);
        assertEquals("download failed: HTTP 404", download("/missing", null).await().rejected);
        // a new page, as the failed download's thread may still be finishing
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A hash of 00 can't match, so the download fails and emits downloadFailed.
        assertEquals("download failed: sha256 mismatch", download("/apk", "00").await().rejected);
        assertEquals("downloadFailed", event(1).getKey());
    }

    @Test
    public void cancelStopsTheRunningDownload() throws Exception {
        assertFalse(apk("cancel").resolved.getBoolean("cancelled"));
        PluginCall running = download("/slow", null);
        // Polls up to 500 times at 10 ms, 5 seconds in all, for the first event, so the download
        // is known to be running.
        for (int i = 0; i < 500 && event(1) == null; i++) {
            Thread.sleep(10);
        }
        // Only one download may run at a time.
        assertEquals("download already running", download("/apk", null).await().rejected);
        assertTrue(apk("cancel").resolved.getBoolean("cancelled"));
        assertEquals("cancelled", running.await().rejected);
        assertEquals("downloadCancelled", event(1).getKey());
        // Cancelling deletes the partial file.
        assertFalse(new File(activity.getCacheDir(), "example-update.apk.part").exists());
    }

    @Test
    public void installOpensTheInstallerOrAsksForThePermission() throws Exception {
        assertEquals("no downloaded apk", apk("install").rejected);
        Files.write(new File(activity.getCacheDir(), "example-update.apk").toPath(), APK);
        // With the APK present but installs not allowed, the call rejects and opens the
        // unknown-sources settings screen.
        assertEquals("need install permission", apk("install").rejected);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Once the package manager allows installs, the installer opens the cached APK through a
        // content URI with the APK MIME type.
        assertTrue(apk("install").resolved.getBoolean("started"));
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals("content://cn.belrilor.reader.fileprovider/cache/example-update.apk", installer.getDataString());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void setImmersiveHidesAndShowsTheSystemBars() throws Exception {
        ShadowPhoneWindow window = Shadow.extract(activity.getWindow());
        WindowInsetsController insets = activity.getWindow().getInsetsController();
        int bars = WindowInsets.Type.systemBars();
        assertTrue(immersive(true));
        // Immersive mode stops the decor fitting system windows, hides every system bar type and
        // lets a swipe show the bars briefly.
        assertFalse(window.getDecorFitsSystemWindows());
        assertEquals(0, insets.getRequestedVisibleTypes() & bars);
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, insets.getSystemBarsBehavior());
        assertFalse(immersive(false));
        // Turning immersive mode off restores fitting and requests all system bars visible again.
        assertTrue(window.getDecorFitsSystemWindows());
        assertEquals(bars, insets.getRequestedVisibleTypes() & bars);

        // below API 30 the controller drives the view's flags
        View view = new View(activity);
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE);
        InsetsControllerImpl controller = new InsetsControllerImpl(activity.getWindow(), new ViewHandle(view), 0);
        // 519 has both low bits set, so FULLSCREEN and HIDE_NAVIGATION are both added; its other
        // bits are ignored.
        controller.hide(519);
        // Adds sticky and clears the IMMERSIVE flag set above.
        controller.setTransientBehavior();
        int sticky = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | sticky, view.getSystemUiVisibility());
        controller.show(1);
        // show(1) clears only FULLSCREEN.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | sticky, view.getSystemUiVisibility());
    }
}
