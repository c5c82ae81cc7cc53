/*
 * Sends app analytics to the Umeng SDK. preInit and init both read the app key from the UM_APPKEY
 * manifest metadata and the channel through AppUtil, and event passes an id with optional string
 * parameters to MobclickAgent.
 */
package com.priratra;

import com.priratra.globallibs.AppInfo;
import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.base.IAppAnalytics;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class AnalyticsSDK implements IAppAnalytics {

    static final String UM_APPID = "UM_APPKEY";
    static boolean hasUMInit = false;

    @Override
    public void preInit() {
        String id = AppUtil.getMetaVal(AppInfo.appContext, UM_APPID);
        String channel = AppUtil.getAppChannel(AppInfo.appContext);
        UMConfigure.preInit(AppInfo.appContext, id, channel);
    }

    @Override
    public void init() {
        // The static flag is set only after UMConfigure.init returns. If init throws, a later call
        // tries again.
        if (hasUMInit) {
            return;
        }
        String id = AppUtil.getMetaVal(AppInfo.appContext, UM_APPID);
        String channel = AppUtil.getAppChannel(AppInfo.appContext);
        UMConfigure.init(AppInfo.appContext, id, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        hasUMInit = true;
    }

    @Override
    public void event(String eventId, Map<String, String> params) {
        MobclickAgent.onEvent(AppInfo.appContext, eventId, params);
    }

}
