/*
 * Shared keys and codes: a member-info key, login type codes, Alipay channel codes read by
 * PayMgr.aliPay (ALIPAY_GAMA picks aliPay, any other value aliPayZB), object-storage subfolder
 * names and MMKV storage key names.
 */
package com.priratra.globallibs.constant;

public final class AppConstants {
    public static final String MEMBER_KEY = "member_info";
    public static final int LOING_WECHAT = 1;
    public static final int LOING_PHONE = 2;

    public static final int ALIPAY_ZHANGBEI = 1;
    public static final int ALIPAY_GAMA = 2;

    //对象存储子目录
    public static final String OSS_STORAGE = "user_storage";
    public static final String OSS_TMP_FILES = "temp_files";

    //mmkv
    public static final String KV_CREDENTIAL_UID = "mmkv_credential_uid";
    public static final String KV_CREDENTIAL_TOKEN = "mmkv_credential_token";
    public static final String KV_FIRST_IN = "mmkv_first_in";
}
