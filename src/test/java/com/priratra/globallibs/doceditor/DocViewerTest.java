/*
 * Checks that DocViewer loads the url given to init behind a loading overlay. Its WebViewClient
 * answers font requests with local data and leaves the page itself to the network. The overlay
 * goes when the page finishes.
 */
package com.priratra.globallibs.doceditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.priratra.globallibs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocViewerTest {
    /**
     * Only getUrl is stubbed, because the test gives shouldInterceptRequest nothing but a url.
     */
    private static WebResourceRequest request(String url) {
        WebResourceRequest request = mock(WebResourceRequest.class);
        when(request.getUrl()).thenReturn(Uri.parse(url));
        return request;
    }

    @Test
    public void showsTheFileWithItsLoadingOverlayAndLocalFonts() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DocViewer viewer = new DocViewer(activity);
        activity.setContentView(viewer);
        String file = "https://office.docsvc.example/6.3.1-32/web-apps/apps/documenteditor/mobile/index.html?file=a.docx";
        viewer.init(file);
        View loading = viewer.findViewById(R.id.ll_global_center_loading);
        assertEquals(file, shadowOf(viewer).getLastLoadedUrl());
        assertEquals(View.VISIBLE, loading.getVisibility());

        WebViewClient page = shadowOf(viewer).getWebViewClient();
        // A request under the fonts path gets a local response, while the page's own url gets null
        // and loads from the network.
        assertNotNull(page.shouldInterceptRequest(viewer, request("https://office.docsvc.example/6.3.1-32/fonts/000")));
        assertNull(page.shouldInterceptRequest(viewer, request(file)));
        page.onPageFinished(viewer, file);
        // Finishing the page through the captured client hides the overlay.
        assertEquals(View.GONE, loading.getVisibility());
    }
}
