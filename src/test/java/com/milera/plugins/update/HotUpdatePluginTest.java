package com.milera.plugins.update;

import android.webkit.WebViewClient;

import com.milera.hjyketang.Page;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotUpdatePluginTest {
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serveZip("/www.zip", "www/index.html");
        serveZip("/broken.zip", "other/index.html");
        server.start();
    }

    private void serveZip(String path, String entry) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write("<html>deployed</html>".getBytes("UTF-8"));
        }
        byte[] body = bytes.toByteArray();
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void downloadAndExtract(Page page, String path, String version, String expected) throws Exception {
        String id = page.exec("HotUpdatePlugin", "download", url(path));
        Page.Reply reply = page.next(id, 10000);
        assertTrue(reply.keep);
        JSONObject progress = new JSONObject(reply.payload);
        assertTrue(progress.getInt("loaded") > 0);
        while (reply.keep) {
            reply = page.next(id, 10000);
        }
        assertEquals("true", reply.payload);
        id = page.exec("HotUpdatePlugin", "extract", version);
        do {
            reply = page.next(id, 10000);
        } while (reply.keep);
        assertEquals(expected, reply.payload);
    }

    @Test
    public void downloadsExtractsAndRedirectsToTheVersion() throws Exception {
        Page page = Page.start();
        downloadAndExtract(page, "/www.zip", "2", "done");
        page.exec("HotUpdatePlugin", "redirect");
        page.poll();
        assertTrue(page.webView.getUrl(), page.webView.getUrl().endsWith("app_2/www/index.html"));

        // The next start of the page loads the deployed version instead of the bundled one.
        Page again = Page.start();
        WebViewClient client = shadowOf(again.webView).getWebViewClient();
        client.onPageStarted(again.webView, "file:///android_asset/www/index.html", null);
        again.poll();
        assertTrue(again.webView.getUrl().endsWith("app_2/www/index.html"));
    }

    @Test
    public void extractWithoutIndexIsAnError() throws Exception {
        Page page = Page.start();
        downloadAndExtract(page, "/broken.zip", "3", "www/index.html not found");
        page.exec("HotUpdatePlugin", "redirect");
        page.poll();
        assertFalse(page.webView.getUrl().contains("app_3"));
    }
}
