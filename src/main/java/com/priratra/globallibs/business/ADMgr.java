/*
 * Single shared entry point for ads: setCfg stores an app id, app name and IGMAd implementation,
 * and the plain load and show calls are forwarded straight to that implementation. init and
 * preloadReward depend on the privacy consent flag in MainMgr. When consent is missing,
 * preloadReward defers its work to a SYS_PRIVACY_AGREED listener on the activity. The overloads
 * that take an ad id chain a load call to a show call and pass onErr, onShow and onFinish on to
 * the caller's listener. Splash ads shown on an Activity go into a full-screen FrameLayout kept in
 * splashContainer so it can be removed later.
 */
package com.priratra.globallibs.business;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.base.BaseActivity;
import com.priratra.globallibs.base.IGMAd;
import com.priratra.globallibs.constant.Sys_Event;
import com.priratra.globallibs.listener.IADListener;

public class ADMgr {

    /**
     * Created lazily on the first getInstance call; every caller shares this one instance and its
     * config.
     */
    private static ADMgr _instance = null;

    String appId;
    String appName;

    /**
     * Set only by setCfg. init returns quietly while it is null, but the load, show and preload
     * methods call it directly, so setCfg has to run before them.
     */
    IGMAd gmad;
    public static ADMgr getInstance() {
        if (_instance == null) {
            _instance = new ADMgr();
        }
        return _instance;
    }

    public void setCfg(String appId, String appName, IGMAd gmad) {
        this.appId = appId;
        this.appName = appName;
        this.gmad = gmad;
    }

    /**
     * Returns without initializing the SDK if consent is missing or no IGMAd was set. Unlike
     * preloadReward, it registers no deferred call.
     */
    public void init() {
        if (!MainMgr.getInstance().hasAgreePrivacy()) {
            return;
        }
        if (gmad == null)
            return;
        gmad.init(appId, appName);
    }

    /**
     * Each row of adlist is handed to gmad.preload as is. With consent the preload runs at once.
     * Otherwise it is queued as an activity listener and runs when SYS_PRIVACY_AGREED fires, using
     * the same activity and list.
     */
    public void preloadReward(BaseActivity activity,String[][] adlist) {
        if (MainMgr.getInstance().hasAgreePrivacy()) {
            //用户已同意，直接启动
            AppUtil.d("direct preload Reward");
            gmad.preload(activity, adlist);
        } else {
            //用户同意后，启动
            activity.addListener(Sys_Event.SYS_PRIVACY_AGREED, message -> {
                AppUtil.d("after agree, preload Reward");
                gmad.preload(activity, adlist);
            });
        }
    }

    public void preloadReward(BaseActivity activity,String adid) {
        // Wraps a single id as a one-row, one-column table so the table-based preload can be
        // reused; for example "a1" becomes {{"a1"}}.
        preloadReward(activity, new String[][]{{adid}});
    }

    public void loadReward(String adid, Activity activity, IADListener listener) {
        gmad.loadReward(adid, activity, listener);
    }
    public void showReward(Activity activity, IADListener listener) {
        gmad.showReward(activity, listener);
    }

    public void loadInterstitial(String adid, Activity activity, IADListener listener) {
        gmad.loadInterstitial(adid, activity, listener);
    }
    public void showInterstitial(Activity activity, IADListener listener) {
        gmad.showInterstitial(activity, listener);
    }

    public void loadSplash(String adid, Activity activity, IADListener listener) {
        gmad.loadSplash(adid, activity, listener);
    }

    /**
     * Set by each showSplash(Activity, ...) call, so only the most recently added container is
     * held, and that is the one removeSplash detaches.
     */
    FrameLayout splashContainer;
    public void showSplash(ViewGroup viewGroup, IADListener listener) {
        gmad.showSplash(viewGroup,listener);
    }

    /**
     * Builds a MATCH_PARENT FrameLayout and attaches it to android.R.id.content so the splash
     * covers the whole content area, then shows the ad inside it. When ispop is true, the
     * container is removed on error and on finish, after the caller's listener has run. When ispop
     * is false, the container stays attached.
     */
    public void showSplash(Activity activity, boolean ispop, IADListener listener) {
        splashContainer = new FrameLayout(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        splashContainer.setLayoutParams(layoutParams);
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        rootView.addView(splashContainer);
        showSplash(splashContainer, new IADListener() {
            @Override
            public void onShow() {
                listener.onShow();
            }

            @Override
            public void onErr(int code, String msg) {
                listener.onErr(code,msg);
                if (ispop)
                    removeSplash(activity);
            }
            @Override
            public void onFinish(int code, String msg) {
                listener.onFinish(code,msg);
                if (ispop)
                    removeSplash(activity);
            }

        });
    }

    /**
     * Does nothing if no container was ever created or the activity is already destroyed. Any
     * exception from the view lookup or removal is logged, not thrown.
     */
    void removeSplash(Activity activity) {
        if (splashContainer == null)
            return;
        if (activity.isDestroyed())
            return;
        try {
            ViewGroup rootView = activity.findViewById(android.R.id.content);
            rootView.removeView(splashContainer);
        } catch (Exception e) {
            AppUtil.e(e);
        }
    }

    /**
     * Loads first and shows only after onLoaded. A load error reaches the caller through onErr and
     * no show is attempted. The show listener passes onShow, onErr and onFinish through unchanged.
     */
    public void showReward(String adid, Activity activity, IADListener listener) {
        loadReward(adid, activity, new IADListener() {
            @Override
            public void onErr(int code, String msg) {
                listener.onErr(code,msg);
            }
            @Override
            public void onLoaded() {
                showReward(activity, new IADListener() {
                    @Override
                    public void onShow() {
                        listener.onShow();
                    }

                    @Override
                    public void onErr(int code, String msg) {
                        listener.onErr(code,msg);

                    }

                    @Override
                    public void onFinish(int code, String msg) {
                        listener.onFinish(code,msg);

                    }
                });
            }
        });
    }

    /**
     * Same load-then-show chain as showReward, but using the interstitial calls of gmad.
     */
    public void showInterstitial(String adid, Activity activity, IADListener listener) {
        loadInterstitial(adid, activity, new IADListener() {
            @Override
            public void onErr(int code, String msg) {
                listener.onErr(code,msg);
            }
            @Override
            public void onLoaded() {
                showInterstitial(activity, new IADListener() {
                    @Override
                    public void onShow() {
                        listener.onShow();
                    }

                    @Override
                    public void onErr(int code, String msg) {
                        listener.onErr(code,msg);
                    }

                    @Override
                    public void onFinish(int code, String msg) {
                        listener.onFinish(code,msg);
                    }
                });
            }
        });
    }

    /**
     * Load-then-show for splash ads. After onLoaded it uses the Activity overload, so the ad gets
     * its own full-screen container and ispop decides whether that container is removed on error
     * or finish.
     */
    public void showSplash(String adid, boolean ispop, Activity activity, IADListener listener) {
        loadSplash(adid, activity, new IADListener() {
            @Override
            public void onErr(int code, String msg) {
                listener.onErr(code,msg);
            }

            @Override
            public void onLoaded() {
                showSplash(activity, ispop,new IADListener() {
                    @Override
                    public void onShow() {
                        listener.onShow();
                    }

                    @Override
                    public void onErr(int code, String msg) {
                        listener.onErr(code,msg);
                    }

                    @Override
                    public void onFinish(int code, String msg) {
                        listener.onFinish(code,msg);
                    }
                });
            }
        });
    }
}
