package com.velritec.scanner.wxapi;

import com.priratra.cnlibs.WxSDK;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * WeChat starts this activity with its pay answer, which goes to WxSDK.payListener; the intent is
 * handled as in WXEntryActivity.
 */
public class WXPayEntryActivity extends WXEntryActivity {
    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof PayResp && WxSDK.payListener != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                WxSDK.payListener.success(((PayResp) resp).prepayId);
            } else {
                WxSDK.payListener.failed(resp.errCode);
            }
        }
        finish();
    }
}
