/*
 * Shows a document URL in a WebView and offers each resource request to FontCache first, so
 * bundled assets or cached CDN fonts are served locally. A full-screen loading overlay covers the
 * view from the start of the load until the page finishes. The constructor fixes the host activity
 * and full-size layout, init configures and loads the page, and onPageFinished hides the overlay.
 */
package com.priratra.globallibs.doceditor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.R;

/**
 * 문서 보기
 */
public class DocViewer extends WebView {

    /**
     * Holds the constructor's context, used to inflate the overlay; a context that is not an
     * AppCompatActivity makes the constructor throw ClassCastException.
     */
    private AppCompatActivity mCurrentActivity;
    private String url;

    public void showCenterLoading() {
        showCenterLoading("");
    }

    /**
     * The first call inflates the overlay and later calls only toggle its visibility.
     */
    public void showCenterLoading(String text) {
        //로딩화면 표시
        addLoadingView();
        if (llLoading != null) {
            llLoading.setVisibility(VISIBLE);
        }
    }

    /**
     * Does nothing until the overlay has been inflated, because llLoading stays null until then.
     */
    public void hideCenterLoading() {
        if (llLoading != null) {
            llLoading.setVisibility(GONE);
        }
    }

    private LinearLayout llLoading;

    private void addLoadingView() {
        if (llLoading == null) {
            // The null check in addLoadingView keeps this to one inflated child filling the view;
            // findViewById then finds the container inside it.
            addView(View.inflate(mCurrentActivity, R.layout.layout_global_center_loading, null), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            llLoading = findViewById(R.id.ll_global_center_loading);
        }
    }

    public DocViewer(Context context) {
        super(context);
        mCurrentActivity = (AppCompatActivity) context;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Settings and the client are applied before loadUrl so that the first request already passes
     * through the interceptor.
     */
    public void init(String fileurl) {
        this.url = fileurl;
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        //WebView 설정
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new EditorWebViewClient());

        //전자문서 받기
        loadUrl(url);
        showCenterLoading();


        // This flag is static and applies to every WebView in the process, not only this one.
        if (AppUtil.isDebug()) {
            //웹 콘텐츠 디버깅 허용
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    protected class EditorWebViewClient extends WebViewClient {
        /**
         * FontCache returns null when the URL is neither under office_editor in assets nor a
         * matched CDN font path, and super then lets the WebView fetch it normally.
         */
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            WebResourceResponse localresponse = FontCache.getCache(view.getContext(), url);
            if (localresponse != null) {
                return localresponse;
            }

            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This runs after every finished load, including later navigations, so the overlay
            // never stays up past a load.
            DocViewer.this.hideCenterLoading();
        }
    }
}
