/*
 * Tests the two download modules, Update and NewUpdateModule, against a local HttpServer that
 * serves one fixed 5000-byte file, and also their version, file, install and AES helpers. Each
 * test calls a module through the JS bridge and then waits for its device events; Update's event
 * names are bare, while NewUpdateModule appends the file name. Files go to the app's external
 * cache folder and carry a .file suffix while partial. The server can hold each response halfway,
 * cut it, ignore Range or omit the length, which drives the cancel, mirror and resume tests.
 */
package com.dalrinex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.aerofs.reactnativeautoupdater.ReactNativeAutoUpdater;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import download.ThreadManager;
import service.InstallAPPService;
import util.Util;

/** Update and NewUpdateModule; each download rule is run through both download modules. */
public class UpdateTest extends AppHarness {
    /**
     * Shared rules loop over both modules, so one test covers both.
     */
    private static final String[] MODULES = {"Update", "NewUpdateModule"};
    /**
     * Filled from a fixed seed, so every run serves the same bytes and the same MD5.
     */
    private static final byte[] CONTENT = new byte[5000];
    private static final String MD5;
    private final List<FileServer> servers = new ArrayList<>();

    static {
        new Random(7).nextBytes(CONTENT);
        try {
            // Same %032x form that MD5Util compares against, so leading zeros are kept.
            MD5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(CONTENT)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Serves CONTENT on 127.0.0.1 and records each request's Range, answered with 206 but under /whole/;
     * /chunked/ sends no length, and /cut/ ends each response after its first half.
     */
    private static class FileServer {
        /**
         * Each request's Range header as text, "null" when absent; synchronized because handler
         * threads add to it while the test reads it.
         */
        final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
        /**
         * Two, because a download sends a length probe before its data request, and both reach the
         * midpoint.
         */
        final CountDownLatch halfSent = new CountDownLatch(2);
        /**
         * While closed, it holds every response at its midpoint; stopServers opens it so no
         * handler waits past the test.
         */
        final CountDownLatch gate;
        final HttpServer server;

        /** Each response stops after its first half until the gate opens. */
        FileServer(CountDownLatch gate) throws Exception {
            this.gate = gate;
            // Port 0 lets the system pick a free port, which url reads back.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // A pool, so a response held at the gate does not block the next request.
            server.setExecutor(Executors.newCachedThreadPool());
            HttpHandler handler = exchange -> {
                String path = exchange.getRequestURI().getPath();
                String range = exchange.getRequestHeaders().getFirst("Range");
                ranges.add(String.valueOf(range));
                // Range is recorded before /whole/ drops it, so ranges still shows what the client
                // asked for.
                range = path.startsWith("/whole/") ? null : range;
                // The first number in the header: bytes=2000-5000 gives 2000, and no Range gives
                // 0.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                // Half of what remains: from 2000, 1500 bytes go before the gate and the other
                // 1500 after it.
                int half = (CONTENT.length - from) / 2;
                // 206 only when a Range is honoured; a length of 0 makes HttpServer send chunked
                // with no Content-Length, otherwise the remaining byte count is declared.
                exchange.sendResponseHeaders(range == null ? 200 : 206, path.startsWith("/chunked/") ? 0 : CONTENT.length - from);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(CONTENT, from, half);
                    out.flush();
                    halfSent.countDown();
                    gate.await(10, TimeUnit.SECONDS);
                    if (path.startsWith("/cut/")) {
                        // Throwing here ends the exchange with the body short of its declared
                        // length.
                        throw new IOException("connection lost");
                    }
                    out.write(CONTENT, from + half, CONTENT.length - from - half);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            };
            for (String context : new String[]{"/files/", "/cut/", "/whole/", "/chunked/"}) {
                server.createContext(context, handler);
            }
            server.start();
        }

        String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }
    }

    @After
    public void stopServers() {
        for (FileServer fileServer : servers) {
            // Opening the gate before stopping releases handlers still waiting on it.
            fileServer.gate.countDown();
            fileServer.server.stop(0);
        }
    }

    /** A server whose gate is open unless one is given. */
    private FileServer serve(CountDownLatch gate) throws Exception {
        // A latch with count 0 never blocks await, so responses go out whole.
        FileServer fileServer = new FileServer(gate != null ? gate : new CountDownLatch(0));
        servers.add(fileServer);
        return fileServer;
    }

    private static String config(String... urls) {
        // Builds {"urls":[...]}; the modules try the URLs in order, as mirrors.
        return "{\"urls\":[\"" + String.join("\",\"", urls) + "\"]}";
    }

    /** Update's events carry no file name; NewUpdateModule's end with it. */
    private static String event(String module, String eventName, String fileName) {
        // For example, downloadOnComplete for Update, but downloadOnCompleteapp.apk from
        // NewUpdateModule for app.apk.
        return module.equals("Update") ? eventName : eventName + fileName;
    }

    private File cached(String fileName) throws Exception {
        return new File(Util.getCacheDirectory(activity), fileName);
    }

    @Test
    public void getVersionGivesTheManifestVersion() throws Exception {
        for (String module : MODULES) {
            // Both modules answer the same JSON string from the test app's manifest.
            assertEquals(module, "{\"versionCode\":1,\"versionName\":\"1.0\"}", call(module, "getVersion"));
        }
    }

    @Test
    public void downloadSavesTheCheckedFileWithProgressEvents() throws Exception {
        FileServer server = serve(null);
        for (String module : MODULES) {
            String name = module + ".apk";
            // The call resolves at once; the outcome arrives later as events.
            call(module, "download", config(server.url("/files/" + name)), name, MD5);

            // The total arrives as a string.
            assertEquals("5000", awaitEvent(event(module, "downloadLoading", name)).get("totalBytes"));
            // Completion gives the final path: the name inside the cache folder, without the .file
            // suffix.
            assertEquals(cached(name).getPath(), awaitEvent(event(module, "downloadOnComplete", name)).get("onCompleteData"));
            assertArrayEquals(CONTENT, Files.readAllBytes(cached(name).toPath()));
        }
    }

    @Test
    public void cancelStopsTheDownloadAndKeepsThePartialFile() throws Exception {
        for (String module : MODULES) {
            CountDownLatch gate = new CountDownLatch(1);
            FileServer server = serve(gate);
            String name = module + ".apk";
            call(module, "download", config(server.url("/files/" + name)), name, MD5);
            // Waits until the probe and the download have each sent half, so the cancel lands
            // mid-transfer.
            assertTrue(server.halfSent.await(10, TimeUnit.SECONDS));

            // Update's cancel takes no name; NewUpdateModule's cancels the download of the named
            // file.
            assertNull(module.equals("Update") ? call(module, "cancel") : call(module, "cancel", name));
            // The gate opens only after the cancel, so the download cannot finish first.
            gate.countDown();
            List<String> before = new ArrayList<>();
            assertEquals(name + ".file", awaitEvent(event(module, "downloadCancel", name), before).get("cancelData"));
            // No completion event may come before the cancel event.
            assertFalse(before.contains(event(module, "downloadOnComplete", name)));
            // The partial data stays under the .file name, and the final name is never created.
            assertTrue(cached(name + ".file").length() < CONTENT.length);
            assertFalse(cached(name).exists());
        }
    }

    @Test
    public void alreadyDownloadGivesBytesOnDiskAndTotal() throws Exception {
        String urls = config(serve(null).url("/files/app.apk"));
        // Null when no partial file exists.
        assertNull(call("NewUpdateModule", "alreadyDownload", "app.apk", urls));

        Files.write(cached("app.apk.file").toPath(), Arrays.copyOf(CONTENT, 1000));
        // Bytes in the .file on disk and the full length: 1000 of 5000.
        assertEquals("{\"mCurr\":1000,\"total\":5000}", call("NewUpdateModule", "alreadyDownload", "app.apk", urls));
    }

    @Test
    public void findFilePathAndRemoveFile() throws Exception {
        for (String module : MODULES) {
            File file = cached(module + ".apk");
            // Null before the file exists, then its full cache path.
            assertNull(call(module, "findFilePath", file.getName()));
            assertTrue(file.createNewFile());
            assertEquals(file.getPath(), call(module, "findFilePath", file.getName()));

            // removeFile resolves null after deleting the file, and the path when there was
            // nothing to delete.
            assertNull(call(module, "removeFile", file.getName()));
            assertFalse(file.exists());
            assertEquals(file.getPath(), call(module, "removeFile", file.getName()));
        }
    }

    @Test
    public void updateInstallOpensTheInstallerAndDeletesTheJsBundle() throws Exception {
        File apk = cached("app.apk");
        File bundle = new File(activity.getFilesDir(), ReactNativeAutoUpdater.JS_BUNDLE_LOCAL_FILE);
        assertTrue(apk.createNewFile() && bundle.createNewFile());

        // installAPP opens the installer through the FileProvider's content URI, keeps the APK and
        // deletes the hot-update JS bundle.
        assertNull(call("Update", "installAPP", apk.getPath()));
        assertInstallerFor(apk, shadowOf(activity).getNextStartedActivity());
        assertTrue(apk.exists());
        assertFalse(bundle.exists());
        // outside the FileProvider's folder there is no content URI to install from
        String outside = new File(activity.getFilesDir(), "app.apk").getPath();
        // A path outside that folder rejects the promise.
        assertThrows(ExecutionException.class, () -> call("Update", "installAPP", outside));
    }

    @Test
    public void newInstallAsksTheInstallPermission() throws Exception {
        File apk = cached("app.apk");
        assertTrue(apk.createNewFile());
        // Clears the launch storage dialog so the next permission request is the install one.
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        String[] install = {Manifest.permission.REQUEST_INSTALL_PACKAGES};
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            // NewUpdateModule's installAPP only starts InstallAPPService; the service, run by hand
            // here, asks for the permission and installs.
            assertNull(call("NewUpdateModule", "installAPP", apk.getPath()));
            Intent service = shadowOf(activity).getNextStartedService();
            assertEquals(InstallAPPService.class.getName(), service.getComponent().getClassName());
            Robolectric.buildIntentService(InstallAPPService.class, service).create().handleIntent();
            assertArrayEquals(install, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            answerPermissions(activity, answer);

            if (answer == PackageManager.PERMISSION_GRANTED) {
                assertInstallerFor(apk, shadowOf(activity).getNextStartedActivity());
            } else {
                // When the permission is denied, the unknown-sources settings screen opens instead
                // of the installer.
                Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
                assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
            }
        }
        // once the permission is held, the install asks nothing
        assertNull(call("NewUpdateModule", "installAPP", apk.getPath()));
        Robolectric.buildIntentService(InstallAPPService.class, shadowOf(activity).getNextStartedService()).create().handleIntent();
        assertInstallerFor(apk, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aesDecryptNeedsASixteenCharacterKey() throws Exception {
        // On the JVM, plain "AES" means ECB with PKCS5 padding; the 16-byte key gives AES-128.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(), "AES"));
        // Hex of the single 16-byte block that "hello" pads to.
        String hex = String.format("%x", new BigInteger(1, cipher.doFinal("hello".getBytes())));
        for (String module : MODULES) {
            assertEquals("hello", call(module, "AESDecrypt", hex, "0123456789abcdef"));
            ExecutionException rejected = assertThrows(ExecutionException.class, () -> call(module, "AESDecrypt", hex, "short"));
            // A key of any other length rejects with a message starting "error: ".
            assertTrue(rejected.getCause().getMessage().startsWith("error: "));
        }
    }

    @Test
    public void failingMisnamedOrCutMirrorPassesToTheNext() throws Exception {
        FileServer server = serve(null);
        for (String module : MODULES) {
            String name = module + ".apk";
            // The mirrors, in order: a 404 path, a file under another name, a response cut
            // halfway, then the good file; only the last one completes.
            String urls = config(server.url("/missing/" + name), server.url("/files/other.apk"), server.url("/cut/" + name),
                    server.url("/files/" + name));
            call(module, "download", urls, name, MD5);
            assertEquals(cached(name).getPath(), awaitEvent(event(module, "downloadOnComplete", name)).get("onCompleteData"));

            call(module, "download", config(server.url("/missing/last-" + name)), "last-" + name, MD5);
            // With no mirror left, the error data is the last failure, here the 404 status.
            assertEquals("java.lang.Exception: 404", awaitEvent(event(module, "downloadError", "last-" + name)).get("errorData"));
        }
    }

    @Test
    public void md5MismatchGivesErrorAndNoFileAndARetryStartsOver() throws Exception {
        FileServer server = serve(null);
        for (String module : MODULES) {
            String name = module + ".apk";
            // An MD5 that does not match CONTENT.
            call(module, "download", config(server.url("/files/" + name)), name, "0123456789abcdef0123456789abcdef");
            awaitEvent(event(module, "downloadError", name));
            // After a mismatch, neither the final file nor the .file is kept, so a retry starts at
            // byte 0.
            assertFalse(cached(name).exists());
            assertFalse(cached(name + ".file").exists());

            // a retry comes once the failed download's thread has ended
            while (((ThreadPoolExecutor) ThreadManager.getThreadPool()).getActiveCount() > 0) {
                Thread.sleep(10);
            }
            call(module, "download", config(server.url("/files/" + name)), name, MD5);
            awaitEvent(event(module, "downloadOnComplete", name));
        }
    }

    @Test
    public void finishedFileCompletesWithoutDownloadingAgain() throws Exception {
        FileServer server = serve(null);
        for (String module : MODULES) {
            String name = module + ".apk";
            Files.write(cached(name).toPath(), CONTENT);
            // Cleared so that only this module's requests are counted.
            server.ranges.clear();
            call(module, "download", config(server.url("/files/" + name)), name, MD5);
            awaitEvent(event(module, "downloadOnComplete", name));
            // A finished file with the right MD5 completes after the length probe, with no data
            // request.
            assertEquals("only the length probe", 1, server.ranges.size());
        }
    }

    @Test
    public void partialFileResumesWithARangeRequestOrStartsOverOnAWholeFile() throws Exception {
        FileServer server = serve(null);
        for (String module : MODULES) {
            for (String path : new String[]{"/files/", "/whole/", "/chunked/"}) {
                String name = module + path.replace("/", "") + ".apk";
                // Leaves the first 2000 correct bytes as a partial .file.
                Files.write(cached(name + ".file").toPath(), Arrays.copyOf(CONTENT, 2000));
                server.ranges.clear();
                call(module, "download", config(server.url(path + name)), name, MD5);
                awaitEvent(event(module, "downloadOnComplete", name));
                if (path.equals("/files/")) {
                    // On /files/ the probe sends no Range and the resume asks for bytes=2000-5000.
                    // /whole/ answers 200 with the full file, and /chunked/ sends no length; every
                    // path must still end with exactly CONTENT.
                    assertEquals(Arrays.asList("null", "bytes=2000-5000"), server.ranges);
                }
                assertArrayEquals(CONTENT, Files.readAllBytes(cached(name).toPath()));
            }
        }
    }

    @Test
    public void badJsonOrNoNetworkGivesDownloadError() throws Exception {
        String urls = config(serve(null).url("/files/app.apk"));
        // With no active network, Util.isNetworkConnected returns false.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (String module : MODULES) {
            // Bad JSON fails with a JSONException even with no network, so parsing comes before
            // the network check; valid JSON then fails on that check.
            call(module, "download", "not json", "app.apk", MD5);
            assertTrue(awaitEvent(event(module, "downloadError", "app.apk")).get("errorData").toString().contains("JSONException"));
            call(module, "download", urls, "app.apk", MD5);
            assertEquals("java.lang.Exception: 无网络", awaitEvent(event(module, "downloadError", "app.apk")).get("errorData"));
        }
    }
}
