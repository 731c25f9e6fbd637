/*
 * Downloads an update APK into the app cache, reports progress to JavaScript listeners, and hands
 * the finished file to the system installer. download claims a single-download flag and runs the
 * transfer on a one-thread executor. The worker streams into a ".part" file, checks its SHA-256 if
 * a hash was given, moves it to the fixed APK path and settles the call. cancel interrupts the
 * registered worker thread, and the worker treats its next chunk as a cancellation. install only
 * opens the file at that same cache path, so it needs a completed download first.
 */
package cn.belrilor.reader.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

@CapacitorPlugin(name = "BelrilorApkUpdate")
public class ApkUpdatePlugin extends Plugin {
    /**
     * Tag for the Log.e entries written when a download or an install fails.
     */
    private static final String TAG = "ExampleApkUpdate";

    /**
     * The file name is fixed, so each completed download replaces the previous one and install
     * always finds the latest file.
     */
    private static final String APK_NAME = "example-update.apk";

    /**
     * There is one worker thread, so background downloads never run in parallel, even apart from
     * the downloading flag.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // 互斥：一次只允许一个下载
    private final AtomicBoolean downloading = new AtomicBoolean(false);
    // 当前下载线程引用，供 cancel() 中断下载
    private volatile Thread currentThread = null;

    /**
     * Both download and install get the APK path from here, so they agree on one path inside the
     * cache directory.
     */
    private File apkFile() {
        File dir = getContext().getCacheDir();
        return new File(dir, APK_NAME);
    }

    @PluginMethod
    public void download(PluginCall call) {
        String url = call.getString("url", null);
        // sha256 is optional; when it is absent or empty, the file is accepted without a checksum.
        String sha256 = call.getString("sha256", null);
        if (url == null || url.isEmpty()) {
            call.reject("missing url", null, null);
            return;
        }
        // Atomically flips false to true. A second call made before the worker's finally block
        // clears the flag is rejected at once.
        if (!downloading.compareAndSet(false, true)) {
            call.reject("download already running", null, null);
            return;
        }
        executor.execute(() -> downloadInBackground(url, sha256, call));
    }

    @PluginMethod
    public void cancel(PluginCall call) {
        // The volatile field is copied once, so the null check and the interrupt act on the same
        // thread. cancelled reports only whether a worker was registered at this moment; the
        // worker decides between chunks whether it stops.
        Thread t = currentThread;
        if (t != null) {
            t.interrupt(); // 下载循环检测到中断后按取消处理
        }
        JSObject res = new JSObject();
        res.put("cancelled", t != null);
        call.resolve(res);
    }

    private void downloadInBackground(String urlStr, String expectedSha, PluginCall call) {
        // Data goes to a separate ".part" file, so a partial or unverified download never sits at
        // the path install reads.
        File tmp = new File(getContext().getCacheDir(), APK_NAME + ".part");
        try {
            Thread.currentThread().setName("example-apk-download");
            // Set before connecting, so cancel can reach this thread during the whole transfer.
            currentThread = Thread.currentThread();

            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15_000);
            conn.setReadTimeout(20_000);
            conn.setInstanceFollowRedirects(true);
            // Asking for an uncompressed body keeps Content-Length, when the server sends one,
            // equal to the bytes written, so the percentages match.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();
            try {
                int code = conn.getResponseCode();
                // Any status outside 200 to 299, after redirects have been followed, goes to the
                // failure path below as an IOException.
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code);
                }
                // This is -1 when the server gives no length; emitProgress then reports pct 0
                // until the final event.
                long total = conn.getContentLengthLong();

                File parent = tmp.getParentFile();
                if (parent != null) parent.mkdirs();
                if (tmp.exists() && !tmp.delete()) {
                    tmp.delete();
                }

                byte[] buf = new byte[64 * 1024];
                long received = 0;
                long lastReportAt = 0;
                try (InputStream in = conn.getInputStream();
                     FileOutputStream out = new FileOutputStream(tmp)) {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        // Interruption is checked only after a read returns, so cancel takes
                        // effect at the next chunk.
                        if (currentThread != null && Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException("cancelled");
                        }
                        out.write(buf, 0, n);
                        received += n;
                        long now = System.currentTimeMillis();
                        // Limits progress events to one per 120 ms. Because lastReportAt starts at
                        // 0, the first chunk always reports.
                        if (now - lastReportAt >= 120) {
                            lastReportAt = now;
                            emitProgress(received, total);
                        }
                    }
                }

                // The closing event always shows completion. With an unknown length (-1) and 5000
                // bytes received it sends total 5000, so pct is 100.
                emitProgress(received, total > 0 ? total : received);

                if (expectedSha != null && !expectedSha.isEmpty()) {
                    String actual = sha256Of(tmp);
                    // sha256Of returns lowercase hex, so an uppercase expected value still
                    // matches.
                    if (!expectedSha.equalsIgnoreCase(actual)) {
                        throw new IOException("sha256 mismatch");
                    }
                }

                // If renameTo fails, the bytes are copied over the final file and the part file is
                // removed.
                if (!tmp.renameTo(apkFile())) {
                    try (FileInputStream in = new FileInputStream(tmp);
                         FileOutputStream out = new FileOutputStream(apkFile())) {
                        byte[] b = new byte[64 * 1024];
                        int n;
                        while ((n = in.read(b)) != -1) out.write(b, 0, n);
                    }
                    if (!tmp.delete()) tmp.delete();
                }

                JSObject done = new JSObject();
                done.put("path", apkFile().getAbsolutePath());
                done.put("bytes", received);
                // Listeners get the event before the promise resolves with the same path and byte
                // count.
                notifyListeners("downloadComplete", done, true);
                call.resolve(done);
            } finally {
                conn.disconnect();
            }
        } catch (InterruptedException e) {
            // Marks the thread as interrupted again, deletes the partial file, and reports the
            // cancellation both as an event and as a rejection.
            Thread.currentThread().interrupt();
            if (tmp.exists()) tmp.delete();
            notifyListeners("downloadCancelled", new JSObject(), true);
            call.reject("cancelled", null, null);
        } catch (Exception e) {
            // Every other failure (network, HTTP status, checksum or file error) is logged,
            // removes the part file, and reaches JavaScript through the downloadFailed event and a
            // rejection.
            Log.e(TAG, "download failed", e);
            if (tmp.exists()) tmp.delete();
            JSObject failed = new JSObject();
            failed.put("message", e.getMessage() != null ? e.getMessage() : "download failed");
            notifyListeners("downloadFailed", failed, true);
            call.reject("download failed: " + e.getMessage(), null, null);
        } finally {
            // Released only after the call has been settled, so a new download cannot start while
            // this one is still reporting.
            downloading.set(false);
            currentThread = null;
        }
    }

    private void emitProgress(long received, long total) {
        JSObject d = new JSObject();
        d.put("received", received);
        d.put("total", total);
        // The percent is computed in float, rounded and capped at 100; for example, 512 of 1024
        // bytes gives 50. A total of zero or less gives 0.
        int pct = total > 0 ? (int) Math.min(100, Math.round((received * 100.0f) / total)) : 0;
        d.put("pct", pct);
        notifyListeners("downloadProgress", d, true);
    }

    private static String sha256Of(File f) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        try (FileInputStream in = new FileInputStream(f)) {
            byte[] b = new byte[64 * 1024];
            int n;
            while ((n = in.read(b)) != -1) md.update(b, 0, n);
        }
        byte[] d = md.digest();
        StringBuilder sb = new StringBuilder(d.length * 2);
        // Masking with 0xff keeps negative bytes as two hex digits, so the 32-byte digest becomes
        // 64 lowercase characters.
        for (byte x : d) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    @PluginMethod
    public void install(PluginCall call) {
        Context ctx = getContext();
        File apk = apkFile();
        if (apk == null || !apk.exists()) {
            call.reject("no downloaded apk", null, null);
            return;
        }
        try {
            // The authority must match a FileProvider declared in the manifest under this
            // package-based name; otherwise getUriForFile throws and the call rejects below.
            Uri uri = FileProvider.getUriForFile(
                ctx,
                ctx.getPackageName() + ".fileprovider",
                apk
            );
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Lets the installer read the content URI. NEW_TASK is needed because the activity is
            // started from a context rather than an activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From API 26, installs need the per-app unknown-sources permission. Without it, the
            // settings page opens and the call rejects, so JavaScript must call install again
            // after the user grants it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !ctx.getPackageManager().canRequestPackageInstalls()) {
                Intent allow = new Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:" + ctx.getPackageName())
                );
                allow.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(allow);
                call.reject("need install permission", null, null);
                return;
            }
            ctx.startActivity(intent);
            JSObject res = new JSObject();
            res.put("started", true);
            call.resolve(res);
        } catch (Exception e) {
            Log.e(TAG, "install failed", e);
            call.reject("install failed: " + e.getMessage(), null, null);
        }
    }
}
