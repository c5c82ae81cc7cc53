package com.priratra.globallibs.doceditor;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.priratra.globallibs.AppUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class FontCache {
    /**
     * 로컬폰트를 사용한다면 assets 디렉토리에 office_editor 를 추가하여 office 함수의 폰트를 포함한다
     */
    private static final String local_asset_dir = "office_editor";
    /**
     * CDN 폰트 경로와 매칭할 문자열
     */
    private static String[] url_match = new String[]{
            "/6.3.1-32/fonts/",
            "/6.3.0-111/fonts/",
    };
    /**
     * CDN 의 대상도메인
     */
    private static String url_prefix = ".docsvc.example/";
    /**
     * 다운로드할 때 url 을 아래로 변경한다
     */
    private static String cache_url_prefix = "-cache.docsvc.example/";
    /**
     * 다운로드한 폰트를 보관한다
     */
    private static String fontdir = "webviewfontcache_oo64_gloabl";
    /**
     * 아래는 로컬에서 매핑에 표기하는 mimetype
     */
    static final String CSS_MIME = "text/css";
    static final String COMMON_MIME = "application/octet-stream";
    static final String WASM_MIME = "application/wasm";
    static final String JS_MIME = "application/javascript";
    static final String PNG_MIME = "image/png";
    static final String SVG_MIME = "image/svg+xml";
    static final String HTML_MIME = "text/html";

    /**
     * 파일이 CDN 폰트 url 과 매칭되는지 확인
     */
    public static boolean isMatchCDN(String url) {
        for (int i = 0; i < url_match.length; i++) {
            if (url.indexOf(url_match[i]) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * URL 의 경로를 반환한다.
     */
    public static String getLocalFilePath(String urlstr) {
        URL url = null;
        try {
            url = new URL(urlstr);
        } catch (MalformedURLException e) {
            AppUtil.e(e);
            return null;
        }
        return url.getPath();
    }

    public static WebResourceResponse getCache(Context mContext, String url) {
        InputStream is = getLocalAsset(mContext, url);
        if (is == null && isMatchCDN(url)) {
            //로컬에서 없다면 다운로드한 내용에서 검색
            is = preloadAsset(mContext, url);
        }
        if (is == null) {
            //찾지 못했다면 응답없음을 처리한다
            AppUtil.e("not found:" + url);
            return null;
        }
        try {
            //mime type 에 따라서 다른 응답을 사용한다, 모두 gzip 사용
            String mimeType = COMMON_MIME;
            if (url.indexOf(".wasm") > 0) {
                mimeType = WASM_MIME;
            } else if (url.indexOf(".js") > 0) {
                mimeType = JS_MIME;
            } else if (url.indexOf(".png") > 0) {
                mimeType = PNG_MIME;
            } else if (url.indexOf(".css") > 0) {
                mimeType = CSS_MIME;
            } else if (url.indexOf(".svg") > 0) {
                mimeType = SVG_MIME;
            } else if (url.indexOf(".htm") > 0) {
                mimeType = HTML_MIME;
            }

            return new WebResourceResponse(mimeType, "gzip", is);
        } catch (Exception e) {
            AppUtil.e(e);
        }
        return null;
    }

    /**
     * 필요하면 다운로드하고 캐시 파일의 스트림을 반환한다
     */
    public static InputStream preloadAsset(Context mContext, String downloadUrl) {
        String path = null;

        try {
            path = URLEncoder.encode(downloadUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            AppUtil.e(e);
        }
        if (path == null) {
            return null;
        }
        String cache_dir = mContext.getCacheDir() + "/" + fontdir + "/";
        String filepath = cache_dir + path;
        File fd = new File(cache_dir);
        if (!fd.exists()) {
            //캐시 디렉토리를 생성
            fd.mkdir();
        }
        fd = new File(filepath);
        if (!fd.exists()) {
            //캐시파일이 없다면 다운로드 수행
            download(downloadUrl, filepath);
        } else {
            AppUtil.d("use local cache:" + filepath);
        }

        try {
            //캐시 파일 스트림을 반환
            return new FileInputStream(filepath);
        } catch (FileNotFoundException e) {
            AppUtil.e(e);
        }
        return null;
    }

    /**
     * assets 파일에서 데이터를 읽어들인다
     */
    static InputStream getLocalAsset(Context mContext, String downloadUrl) {
        //CDN 서버에서의 폰트 파일위치 찾기
        String filename = getLocalFilePath(downloadUrl);
        if (filename == null) {
            return null;
        }
        //assets 에서 로컬 사용위치에서 폰트 파일 찾기
        String filepath = local_asset_dir + filename;
        try {
            InputStream is = mContext.getAssets().open(filepath);
            if (is == null) {
                //assets 에서 찾지 못했다
                return null;
            }
            //폰트 파일 읽기
            AppUtil.d("found local asset:" + filepath);
            return is;
        } catch (IOException e) {
            //assets 에 파일이 없다
            AppUtil.d("local asset has not : " + e.getMessage());
        }
        return null;
    }

    /**
     * 다운로드 수행
     */
    static void download(String downloadUrl, String filepath) {
        InputStream input = null;
        try {
            //캐시 도메인으로 URL 변경
            String targeturl = downloadUrl.replaceFirst(url_prefix, cache_url_prefix);
            AppUtil.d("download url:" + targeturl);
            //바이너리 파일 처리
            URL url = new URL(targeturl);
            URLConnection connection = url.openConnection();
            input = connection.getInputStream();
            //다운로드 중인 임시 파일
            String tmpfilename = filepath + "_downloading";
            File fdtemp = new File(tmpfilename);
            if (fdtemp.exists()) {
                fdtemp.delete();
            }
            byte[] buffer = new byte[8192];
            try (InputStream in = input; OutputStream os = new FileOutputStream(tmpfilename)) {
                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }
            }
            //완료 후 최종 경로로 이동
            fdtemp.renameTo(new File(filepath));

            AppUtil.d("move sucessed : " + filepath);
        } catch (Exception e) {
            AppUtil.e(e);
        }
    }
}
