/*
 * Integer codes naming job kinds such as speech-to-text, document repair, OCR and image
 * generation. Values are not contiguous: 9 to 11 are unused and TEST sits far apart at 10000.
 */
package com.priratra.globallibs.constant;

public final class AppJobType {
    public static final int AUDIO2TXT = 1;// 音频转文字

    public static final int WORD_RESOTRE = 2;// word格式修复
    public static final int EXCEL_RESOTRE = 3;// excel格式修复

    public static final int TXT_OCR = 4;// 文字识别

    public static final int HANDWRITE_OCR = 5;// 手写文字识别

    public static final int ID_OCR = 6;// 身份证识别

    public static final int AUDIO2TXT_REALTIME = 7; // 实时语音文字识别

    public static final int AUDIO2TXT_ALI = 8;// ali语音文字识别

    public static final int BAIDU_PAINT = 12; // 百度文生图

    public static final int OPENAI_PAINT = 13; // OPENAI绘图

    public static final int TEST=10000;//测试用任务
}
