/*
 * Checks FontCache.getCache, which turns a font url from the editor's host into a
 * WebResourceResponse. Fonts present in the app's assets are served from there. Other fonts are
 * fetched once from a cache host and kept. Urls that are neither give null, so the WebView fetches
 * them itself.
 */
package com.priratra.globallibs.doceditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.webkit.WebResourceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import stubs.server.FileHost;

@RunWith(RobolectricTestRunner.class)
public class FontCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void servesAFontFromTheAssets() throws Exception {
        WebResourceResponse font = FontCache.getCache(context, "https://office.docsvc.example/6.3.1-32/fonts/000");
        // The asset path is office_editor followed by the url's path without its host, and the
        // response data must equal that asset's bytes.
        assertEquals("application/octet-stream", font.getMimeType());
        assertArrayEquals(context.getAssets().open("office_editor/6.3.1-32/fonts/000").readAllBytes(), font.getData().readAllBytes());
        // Neither in the assets nor a font: the request goes to the network.
        assertNull(FontCache.getCache(context, "https://office.docsvc.example/6.3.1-32/web-apps/apps/api/documents/api.js"));
    }

    @Test
    public void downloadsAMissingFontOnceFromTheCacheHost() throws Exception {
        // A random file name is found neither in the assets nor in anything cached by earlier
        // runs, so the first call has to download it.
        String path = "/6.3.1-32/fonts/" + UUID.randomUUID();
        byte[] font = "font".getBytes(StandardCharsets.UTF_8);
        // The page asks office.docsvc.example; only its cache host office-cache.docsvc.example has the file.
        FileHost.put("office-cache.docsvc.example" + path, font);
        String url = FileHost.url("office.docsvc.example" + path);
        // The url names the primary host, as the page would ask it, yet the bytes come from the
        // cache host's copy.
        assertArrayEquals(font, FontCache.getCache(context, url).getData().readAllBytes());
        // The hosted copy is replaced, yet the second call still returns the first bytes, so the
        // first download is kept and served again.
        FileHost.put("office-cache.docsvc.example" + path, "newer".getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(font, FontCache.getCache(context, url).getData().readAllBytes());
    }
}
