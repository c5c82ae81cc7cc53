package com.priratra.globallibs.constant;

import com.priratra.globallibs.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileMIME {
    public static final int FILE_TYPE_ALL = 0;
    public static final int FILE_TYPE_WORD = 1;
    public static final int FILE_TYPE_EXCEL = 2;
    public static final int FILE_TYPE_PPT = 3;
    public static final int FILE_TYPE_PDF = 4;
    public static final int FILE_TYPE_AUDIO = 5;
    public static final int FILE_TYPE_IMAGE = 6;



    public static String DOC = "application/msword";
    public static String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public static String XLS = "application/vnd.ms-excel";
    public static String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public static String CSV = "text/csv";
    public static String PPT = "application/vnd.ms-powerpoint";
    public static String PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    public static String PDF = "application/pdf";
    public static String AUDIO = "audio/*";
    public static String JPG = "image/jpeg";
    public static String PNG = "image/png";

    public static final String[] WORD_MIME = new String[]{
            DOC, DOCX
    };
    public static final String[] EXCEL_MIME = new String[]{
            XLS, XLSX, CSV
    };
    public static final String[] PPT_MIME = new String[]{
            PPT, PPTX
    };
    public static final String[] PDF_MIME = new String[]{PDF};
    public static final String[] AUDIO_MIME = new String[]{AUDIO};
    public static final String[] IMAGE_MIME = new String[]{PNG, JPG};

    public static final String[] WORD_EXT = new String[]{
        "doc","docx","dot","dotx"
    };
    public static final String[] XLSX_EXT = new String[]{
            "xls", "xlsx", "csv"
    };
    public static final String[] PPTX_EXT = new String[]{
            "ppt", "pptx"
    };
    public static final String[] PDF_EXT = new String[]{"pdf"};
    public static final String[] AUDIO_EXT = new String[]{"mp3", "aac"};
    public static final String[] IMG_EXT = new String[]{"png", "jpg", "jpeg"};



    /**
     * Index order must match the FILE_TYPE_* codes, so MIME_LIST[2] is EXCEL_MIME for
     * FILE_TYPE_EXCEL.
     */
    public static final String[][] MIME_LIST = new String[][]{
            null,
            WORD_MIME, EXCEL_MIME, PPT_MIME, PDF_MIME, AUDIO_MIME, IMAGE_MIME,
    };

    public static final String[][] EXT_LIST = new String[][]{
            null,
            WORD_EXT, XLSX_EXT,PPTX_EXT,PDF_EXT, AUDIO_EXT,IMG_EXT
    };

    public static final int[] EXT_NAME_LIST = new int[]{
            R.string.filepicker_type_all,
            R.string.filepicker_type_word, R.string.filepicker_type_excel,R.string.filepicker_type_ppt,R.string.filepicker_type_pdf, R.string.filepicker_type_audio,
            0
    };

    /**
     * Exact string comparison against known office and PDF MIME types; a null or unlisted type,
     * images and audio included, gets the unknown icon.
     */
    public static int getIconId(String mimetype) {
        if (DOC.equals(mimetype)) {
            return R.drawable.file_icon_doc;
        }

        if (DOCX.equals(mimetype)) {
            return R.drawable.file_icon_doc;
        }

        if (XLS.equals(mimetype)) {
            return R.drawable.file_icon_excel;
        }
        if (XLSX.equals(mimetype)) {
            return R.drawable.file_icon_excel;
        }
        if (CSV.equals(mimetype)) {
            return R.drawable.file_icon_csv;
        }

        if (PPT.equals(mimetype)) {
            return R.drawable.file_icon_ppt;
        }
        if (PPTX.equals(mimetype)) {
            return R.drawable.file_icon_ppt;
        }

        if (PDF.equals(mimetype)) {
            return R.drawable.file_icon_pdf;
        }

        return R.drawable.file_icon_unknown;
    }

    /**
     * Matching is exact and case-sensitive through isExt, so "docx" gets the doc icon but "DOCX"
     * gets the unknown one; csv falls into XLSX_EXT here and so gets the excel icon, not the csv
     * icon that getIconId gives.
     */
    public static int getIconByName(String ext) {
        if (isExt(ext, WORD_EXT)) {
            return R.drawable.file_icon_doc;
        }
        if (isExt(ext, XLSX_EXT)) {
            return R.drawable.file_icon_excel;
        }
        if (isExt(ext, PPTX_EXT)) {
            return R.drawable.file_icon_ppt;
        }
        if (isExt(ext, PDF_EXT)) {
            return R.drawable.file_icon_pdf;
        }
        return R.drawable.file_icon_unknown;
    }

    /**
     * Tests the suffix with its dot, so a full name like "song.mp3" matches while a bare "mp3"
     * falls through to the unknown icon.
     */
    public static int getAudioIcon(String ext) {
        if (ext.endsWith(".mp3")) {
            return R.drawable.file_icon_mp3;
        }
        if (ext.endsWith(".m4a")) {
            return R.drawable.file_icon_m4a;
        }
        if (ext.endsWith(".wav")) {
            return R.drawable.file_icon_wav;
        }
        if (ext.endsWith(".aac")) {
            return R.drawable.file_icon_aac;
        }
        return R.drawable.file_icon_unknown;
    }

    public static boolean isExt(String ext, String[] searchExt) {
        for (int i = 0; i < searchExt.length; i++) {
            if (ext.equals(searchExt[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMatch(String filemime, String[] searchmime) {
        for (int i = 0; i < searchmime.length; i++) {
            if (isMatch(filemime, searchmime[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMatch(String filemime, String searchmime) {
        //完全匹配
        if (searchmime.equals(filemime)) {
            return true;
        }
        //通配符匹配
        String searchParts[] = searchmime.split("/");
        String fileParts[] = filemime.split("/");
        if (!searchParts[0].equals(fileParts[0])) {
            return false;
        }
        //通配符匹配
        if (searchParts[1].equals("*")) {
            return true;
        }
        //完全匹配
        if (searchParts[1].equals(fileParts[1])) {
            return true;
        }
        return false;
    }

    /**
     * Codes of 0 or below are skipped, so FILE_TYPE_ALL never reaches the null entry; other codes
     * must be 1 to 6. Input [1, 4] gives DOC, DOCX, PDF, and a repeated code adds its types again.
     */
    public static String[] getMimeTypes(int[] filetypes) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < filetypes.length; i++) {
            int tid = filetypes[i];
            if (tid > 0) {
                list.addAll(Arrays.asList(MIME_LIST[tid]));
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * Works like getMimeTypes over EXT_LIST: input [2] gives "xls", "xlsx", "csv".
     */
    public static String[] getExts(int[] filetypes) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < filetypes.length; i++) {
            int tid = filetypes[i];
            if (tid > 0) {
                list.addAll(Arrays.asList(EXT_LIST[tid]));
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * True as soon as any given extension is in IMG_EXT, so ["pdf", "png"] is true; an empty array
     * is false.
     */
    public static boolean isImageByExt(String[] exts){
        for (int i = 0; i < exts.length; i++) {
            for (int j = 0; j < FileMIME.IMG_EXT.length; j++) {
                if(FileMIME.IMG_EXT[j].equals(exts[i])){
                    return true;
                }
            }
        }
        return false;
    }

}
