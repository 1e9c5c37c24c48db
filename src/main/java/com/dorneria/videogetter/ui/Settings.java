/*
 * Process-wide static settings. load copies the last URL, the disclaimer flag and the premium flag
 * from private SharedPreferences into static fields, and save writes those three back. Other
 * fields, such as lastTabIndex, viewGrade and the point counter, are kept only in memory. Fields
 * read before load keep their initial values.
 */
package com.dorneria.videogetter.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorneria.videogetter.R;
import com.dorneria.videogetter.common.StringUtils;

public class Settings {
    public static boolean PREMIUM_VERSION = false;

    public static String GOOGLE_PLAY_ID = "com.dorneria.videogetter.paid2";
    public static String ADMOB_ID = "YOUR_ADMOB_ID";

    public static final int AD_PROVIDER_INMOBI = 0;
    public static final int AD_PROVIDER_ADMOB = 1;

    public static int AD_PROVIDER = AD_PROVIDER_INMOBI;

    public static int viewGrade = 1;
    public final static String HELP_PAGE = "file:///android_asset/help.html";
    public static String lastUrl = HELP_PAGE;
    private final static String FILE_NAME = "";

    private final static String LAST_URL = "LAST_URL";
    private static int point;

    private final static String KEY_AGREE_WITH_DISCLAIMER = "AGREE_WITH_DISCLAIMER";
    private final static String KEY_PREMIUM_VERSION = "PREMIUM_VERSION";
    private final static String KEY_TRIAL_DOWNLOAD_COUNT = "TRIAL_DOWNLOAD_COUNT";
    private final static String KEY_LAST_TAB_INDEX = "LAST_TAB_INDEX";

    public static boolean agreeWithDisclaimer = false;

    public static int lastTabIndex = 0;

    public static void load(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        lastUrl = pref.getString(LAST_URL, "");

        // A missing or empty stored URL falls back to the help_page_url string resource, not to
        // HELP_PAGE.
        if (StringUtils.isEmpty(lastUrl)) {
            lastUrl =context.getResources().getString(R.string.help_page_url);
        }

        agreeWithDisclaimer = pref.getBoolean(KEY_AGREE_WITH_DISCLAIMER, false);
        // Once the premium flag is true, load never clears it, because a stored false cannot
        // override it.
        if(!PREMIUM_VERSION) {
            PREMIUM_VERSION = pref.getBoolean(KEY_PREMIUM_VERSION, false);
        }
    }

    public static void save(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(LAST_URL, lastUrl);
        editor.putBoolean(KEY_AGREE_WITH_DISCLAIMER, agreeWithDisclaimer);
        editor.putBoolean(KEY_PREMIUM_VERSION, PREMIUM_VERSION);
        // commit writes to storage synchronously.
        editor.commit();
    }

    public static int getPoint() {
        return point;
    }

    /**
     * point starts at 0 on each process start, since neither load nor save handles it.
     */
    public static void increasePoint() {
        Settings.point++;
    }
}
