/*
 * Tests the native library pieces behind the page: which WebView requests are answered from inside
 * the app, how the game URL switches to a CDN address handed out by the server, and the log file
 * the page writes and uploads. A JDK HttpServer on localhost plays the game server and the upload
 * endpoint, recording the last request's query and body in mReceived. tearDown stops it and resets
 * the static GameInfo.cdnUrl, which would otherwise carry over into the next test.
 */
package com.dalteLix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.qdazzle.base_lib.Unity3DHelper;
import com.qdazzleh5.GameInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class H5BridgeLibraryTest {
    /**
     * The two storage permissions the log file waits for, always granted together.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private HttpServer mServer;
    /**
     * Index 0 holds the raw query and index 1 the body of the latest request; the server's thread
     * writes them, and the test reads them after polling.
     */
    private final String[] mReceived = new String[2];

    @After
    public void tearDown() {
        GameInfo.cdnUrl = null;
        if (this.mServer != null) {
            this.mServer.stop(0);
        }
    }

    // A local HTTP server whose one page answers body and keeps what it was sent.
    private void serve(int port, String path, final String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        this.mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        this.mServer.createContext(path, new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                H5BridgeLibraryTest.this.mReceived[0] = exchange.getRequestURI().getRawQuery();
                H5BridgeLibraryTest.this.mReceived[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // The body length is known up front, so the response goes out with a fixed
                // Content-Length.
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        this.mServer.start();
    }

    // A request of the WebView for url; shouldInterceptRequest asks it for its URL alone.
    private static WebResourceRequest request(final String url) {
        // A dynamic proxy implements the interface, and every method on it answers the same Uri.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return Uri.parse(url);
            }
        });
    }

    private static File logFile() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.dalteLix.webview/files/logs/game.log");
    }

    @Test
    public void smallPackageFilesComeFromTheAppAndHeadImagesFromTheCacheFolder() throws Exception {
        BrowserActivity activity = Game.start().get();
        WebView webView = Game.webView(activity);
        // A file from the small package comes back from inside the app with its content and a
        // JavaScript MIME type.
        WebResourceResponse bundled = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request("http://localhost:8360/h5game/js/boot.js"));
        assertEquals("application/javascript", bundled.getMimeType());
        assertEquals("window.SmallPackage = true;\n", new String(bundled.getData().readAllBytes(), StandardCharsets.UTF_8));

        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13};
        // A file placed in the SD card cache folder is served for custom_image_head requests, with
        // the MIME type taken from its .png name.
        OutputStream out = new FileOutputStream(Unity3DHelper.getSdcardCachePath() + "head_7.png");
        out.write(png);
        out.close();
        WebResourceResponse head = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request("http://localhost:8360/h5game/custom_image_head/head_7.png"));
        assertEquals("image/png", head.getMimeType());

        // A file that is neither bundled nor cached gives null, so the WebView fetches it itself.
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request("http://localhost:8360/h5game/js/main.js")));
    }

    @Test
    public void theServerCanHandOutTheCdnAddress() throws Exception {
        // The server must listen on the game URL's own port so that the activity's request at
        // start-up reaches it.
        int port = new URL(GameInfo.GetGameUrl(RuntimeEnvironment.getApplication())).getPort();
        // With state 0 the activity loads the cdnUrl with the same file name and query.
        serve(port, "/h5game/index.html", "{\"state\":0,\"cdnUrl\":\"http://localhost:" + port + "/cdn\"}");
        assertEquals("http://localhost:" + port + "/cdn/index.html?app_id=10001&channelId=1", shadowOf(Game.webView(Game.start().get())).getLastLoadedUrl());
        this.mServer.stop(0);
        // cdnUrl is static and would keep the first answer; once it is cleared, state 1 makes the
        // activity ignore the CDN address.
        GameInfo.cdnUrl = null;
        serve(port, "/h5game/index.html", "{\"state\":1,\"cdnUrl\":\"http://localhost:" + port + "/cdn\"}");
        assertEquals("http://localhost:" + port + "/h5game/index.html?app_id=10001&channelId=1", shadowOf(Game.webView(Game.start().get())).getLastLoadedUrl());
    }

    @Test
    public void theLogFileStartsOnceStorageIsGranted() throws Exception {
        BrowserActivity activity = Game.start().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The permission request made at start-up is recognised by its request code, and no log
        // file exists before the grant.
        assertEquals(765, asked.requestCode);
        assertFalse(logFile().exists());
        Game.grant(STORAGE);
        // The grant is applied to the shadow first, then the result is delivered with both entries
        // 0, which is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(765, STORAGE, new int[]{0, 0});
        assertTrue(new String(Files.readAllBytes(logFile().toPath()), StandardCharsets.UTF_8).contains("logback works fine. congratulation!"));
    }

    @Test
    public void thePageWritesAndUploadsTheLogFile() throws Exception {
        Game.grant(STORAGE);
        BrowserActivity activity = Game.start().get();
        activity.RecordNativeLog("error", "battle", "lost the boss");
        activity.RecordNativeLog("info", "battle", "won the boss");
        String log = new String(Files.readAllBytes(logFile().toPath()), StandardCharsets.UTF_8);
        // Levels are padded to five characters: "ERROR battle" but "INFO  battle" with two spaces.
        assertTrue(log, log.contains("ERROR battle lost the boss") && log.contains("INFO  battle won the boss"));

        serve(0, "/upload", "ok");
        // The upload runs on another thread, so the loop polls for up to about 5 s until a body
        // has arrived.
        activity.UploadNativeLog("http://localhost:" + this.mServer.getAddress().getPort() + "/upload", "role 7", "server 2");
        for (int i = 0; i < 500 && this.mReceived[1] == null; i++) {
            Thread.sleep(10);
        }
        // The two strings arrive URL-encoded as param1 and param2, with spaces turned into '+',
        // and the body is exactly the log file's content.
        assertEquals("param1=role+7&param2=server+2", this.mReceived[0]);
        assertEquals(log, this.mReceived[1]);
    }
}
