/*
 * Holds the app's settings in static fields and fills them from SharedPreferences. load reads one
 * preference key into its field. loadAll calls load for each known key. resetPlayerSettings writes
 * default values back, and a later load picks them up. The language preference selects a row of
 * LANGUAGE_OPTIONS and builds the locales list that getLocale, getLocales and the language filter
 * string read, so the language key must be loaded before those are called. Other methods keep
 * per-user ten-minute timers, an access counter and a recent keyword history in shared settings,
 * and derive a content state filter from the loaded policy number.
 */
package com.zensatia.wenconv.pref;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zensatia.lib.rest.spec.Account;
import com.zensatia.wenconv.context.SessionState;

import app.util.AppUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PrefSettings {

    public static final String PREF_VIDEO_ACCESS_KEY = "PREF_VIDEO_ACCESS";
    public static final String PREF_VIDEO_FAV_KEY = "PREF_VIDEO_FAV";

    public static final String PREF_STUDY_DIALOG_ACCESS_KEY = "PREF_STUDY_DIALOG_ACCESS";
    public static final String PREF_STUDY_DIALOG_FAV_KEY = "PREF_STUDY_DIALOG_FAV";

    public static final String NOTI_REVIEWED_KEY = "NOTI_REVIEWED_KEY";

    public static final String REVIEWED_KEY = "REVIEWED_KEY";
    public static final String SHARED_KEY = "SHARED_KEY";

    public static final String THUMBNAIL_TAG = "thumbnail_tag";

    public static final String WELCOME_DIALOG_SHOWN_KEY = "WELCOME_DIALOG_SHOWN";


    /**
     * Each entry is one choice of the language preference, indexed by its stored number. An entry
     * lists one or more locale strings in language_COUNTRY form, separated by commas. Index 0,
     * "auto", means follow the device locale.
     */
    private static String[] LANGUAGE_OPTIONS = new String[]{
            // auto select
            "auto",
            // Korean
            "ko_KR",
            // Arabic
            "ar_AR,ar_YE,ar_EG",
            // Chinese
            "zh_CN,zh_TW,zh_HK",
            // Croatian
            "hr_HR",
            // Czech
            "cs_CZ",
            // Dutch
            "nl_NL,nl_BE",
            // English
            "en_US",
            // Finnish
            "fi_FI",
            // French
            "fr_FR",
            // German
            "de_DE,de_CH",
            // Hindi
            "hi_IN",
            // Hungarian
            "hu_HU",
            // Bahasa
            "id_ID",
            // Italian
            "it_IT,it_CH",
            // Japanese
            "ja_JP",
            // Polish
            "pl_PL",
            // Portuguese
            "pt_PT,pt_BR",
            // Russian
            "ru_RU",
            // Spanish
            "es_ES,es_MX,es_LA,es_UY",
            // Swedish
            "sv_SE",
            // Turkish
            "tr_TR",
            // Vietnamese
            "vi_VN",
            // Farsi
            "fa_IR",

    };

    /**
     * Locale strings for the chosen language, with the preferred one first. load fills this list
     * for the language key. It must be filled before getLocale or PRIVACY_URL is called, since
     * they read element 0.
     */
    private static List<String> locales = new ArrayList<>();
    /**
     * Empty set passed to getStringSet as the default when no keyword history is stored.
     */
    private static Set<String> recentKeywordsDefault = new HashSet<>();

    /**
     * Starting values before loadAll runs; load replaces each one from its pref_dplayer_ key.
     */
    public static float DPLAYER_TTS_RATE = 1.0f;
    public static float DPLAYER_TTS_PITCH = 1.0f;
    public static int DPLAYER_ITEM_REPEAT = 1;
    public static int DPLAYER_ENG_REPEAT = 1;
    public static int DPLAYER_TRANS_REPEAT = 0;
    public static FontSize DPLAYER_FONT_SIZE = FontSize.NORMAL;
    public static boolean DPLAYER_SHOW_EXPLANATION = false;
    public static boolean DPLAYER_READ_EXAMPLE = true;

    /**
     * Starting values before loadAll runs; load replaces each one from its pref_player_ key.
     */
    public static float PLAYER_TTS_RATE = 1.0f;
    public static float PLAYER_TTS_PITCH = 1.0f;
    public static int PLAYER_ITEM_REPEAT = 1;
    public static int PLAYER_VIDEO_REPEAT = 1;
    public static int PLAYER_ENG_REPEAT = 0;
    public static int PLAYER_TRANS_REPEAT = 0;
    public static FontSize PLAYER_FONT_SIZE = FontSize.NORMAL;
    public static boolean PLAYER_SHOW_EXPLANATION = false;

    /**
     * Test switches read from the pref_nocache, pref_adtest, pref_force_freeuser and
     * pref_noti_test keys.
     */
    public static boolean REST_NOCACHE = false;
    public static boolean AD_TEST = false;
    public static boolean FORCE_FREE_USER = false;
    public static boolean NOTI_TEST = false;

    public static boolean ADMIN_MODE = false;
    /**
     * A boxed Boolean, so it can hold three states; load sets it to true, false or null according
     * to the content filter policy.
     */
    public static Boolean CONTENT_ERROR_FILTER = false;

    public static boolean AUTO_ADPLAY = false;
    public static boolean NOTIFICATION = true;
    public static boolean TODAY_ENGLISH = true;

    /**
     * Raw policy number from pref_content_filter; both CONTENT_ERROR_FILTER and
     * getContentStateFilter are derived from it.
     */
    public static int CONTENT_FILTER_POLICY = 0;


    /**
     *
     * @return privacy URL
     */
    public static final String PRIVACY_URL(Context context)
    {
        // Uses the first loaded locale and compares it ignoring case, so ko_KR gets the Korean
        // page and every other locale gets the English one.
        String locale = getLocale(context);
        if( "ko_kr".equals(locale.toLowerCase()) )
        {
            return "http://storage.example/privacy/app/privacy_access_kor.html";
        }
        else
        {
            return "http://storage.example/privacy/app/privacy_access_eng.html";
        }
    }


    /**
     * Reads only the field tied to key, so it serves both loadAll and single-key reloads; an
     * unknown key changes nothing. Numeric settings are stored as strings and parsed here, so a
     * stored value that is not a number throws NumberFormatException out of this method.
     */
    public static void load(SharedPreferences prefs, String key) {
        if ("pref_dplayer_tts_rate".equals(key)) {
            DPLAYER_TTS_RATE = Float.parseFloat(prefs.getString(key, "1"));
        } else if ("pref_dplayer_tts_pitch".equals(key)) {
            DPLAYER_TTS_PITCH = Float.parseFloat(prefs.getString(key, "1"));
        } else if ("pref_dplayer_item_count".equals(key)) {
            DPLAYER_ITEM_REPEAT = Integer.parseInt(prefs.getString(key, "1"));
        } else if ("pref_dplayer_eng_count".equals(key)) {
            DPLAYER_ENG_REPEAT = Integer.parseInt(prefs.getString(key, "1"));
        } else if ("pref_dplayer_trans_count".equals(key)) {
            DPLAYER_TRANS_REPEAT = Integer.parseInt(prefs.getString(key, "0"));
        } else if ("pref_dplayer_font_size".equals(key)) {
            // Stored indices 0 to 3 map to VERYSMALL through BIG. The default "1" gives SMALL, and
            // any other number falls back to NORMAL.
            int idx = Integer.parseInt(prefs.getString(key, "1"));
            switch (idx) {
                case 0:
                    DPLAYER_FONT_SIZE = FontSize.VERYSMALL;
                    break;

                case 1:
                    DPLAYER_FONT_SIZE = FontSize.SMALL;
                    break;

                case 2:
                    DPLAYER_FONT_SIZE = FontSize.NORMAL;
                    break;

                case 3:
                    DPLAYER_FONT_SIZE = FontSize.BIG;
                    break;

                default:
                    DPLAYER_FONT_SIZE = FontSize.NORMAL;
                    break;
            }
        } else if ("pref_dplayer_expand_default".equals(key)) {
            DPLAYER_SHOW_EXPLANATION = prefs.getBoolean(key, false);
        } else if ("pref_dplayer_read_example".equals(key)) {
            DPLAYER_READ_EXAMPLE = prefs.getBoolean(key, true);
        } else if ("pref_player_tts_rate".equals(key)) {
            PLAYER_TTS_RATE = Float.parseFloat(prefs.getString(key, "1"));
        } else if ("pref_player_tts_pitch".equals(key)) {
            PLAYER_TTS_PITCH = Float.parseFloat(prefs.getString(key, "1"));
        } else if ("pref_player_item_count".equals(key)) {
            PLAYER_ITEM_REPEAT = Integer.parseInt(prefs.getString(key, "1"));
        } else if ("pref_player_video_count".equals(key)) {
            PLAYER_VIDEO_REPEAT = Integer.parseInt(prefs.getString(key, "1"));
        } else if ("pref_player_eng_count".equals(key)) {
            PLAYER_ENG_REPEAT = Integer.parseInt(prefs.getString(key, "0"));
        } else if ("pref_player_trans_count".equals(key)) {
            PLAYER_TRANS_REPEAT = Integer.parseInt(prefs.getString(key, "0"));
        } else if ("pref_player_font_size".equals(key)) {
            int idx = Integer.parseInt(prefs.getString(key, "1"));
            switch (idx) {
                case 0:
                    PLAYER_FONT_SIZE = FontSize.VERYSMALL;
                    break;

                case 1:
                    PLAYER_FONT_SIZE = FontSize.SMALL;
                    break;

                case 2:
                    PLAYER_FONT_SIZE = FontSize.NORMAL;
                    break;

                case 3:
                    PLAYER_FONT_SIZE = FontSize.BIG;
                    break;

                default:
                    PLAYER_FONT_SIZE = FontSize.NORMAL;
                    break;
            }
        } else if ("pref_player_expand_default".equals(key)) {
            PLAYER_SHOW_EXPLANATION = prefs.getBoolean(key, false);
        } else if ("pref_nocache".equals(key)) {
            REST_NOCACHE = prefs.getBoolean(key, false);
        } else if ("pref_adtest".equals(key)) {
            AD_TEST = prefs.getBoolean(key, false);
        } else if ("pref_force_freeuser".equals(key)) {
            FORCE_FREE_USER = prefs.getBoolean(key, false);
        } else if ("pref_noti_test".equals(key)) {
            NOTI_TEST = prefs.getBoolean(key, false);

            // Joins or leaves both test topics to match the switch. Any exception from messaging
            // is caught, so the field value set above stays.
            try {
                if (NOTI_TEST) {
                    FirebaseMessaging.getInstance().subscribeToTopic("test");
                    FirebaseMessaging.getInstance().subscribeToTopic("test_today");
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("test");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("test_today");
                }
            } catch (Exception e) {
            }
        } else if ("pref_admin_mode".equals(key)) {
            ADMIN_MODE = prefs.getBoolean(key, false);
        } else if ("pref_content_filter".equals(key)) {
            // Policies 1 and 3 give null and 5 gives true. Policies 0, 2 and 4, and any other
            // number, give false. getContentStateFilter reads the same number to choose content
            // states.
            CONTENT_FILTER_POLICY = Integer.parseInt(prefs.getString(key, "0"));
            switch (CONTENT_FILTER_POLICY) {
                case 0:
                    CONTENT_ERROR_FILTER = false;
                    break;

                case 1:
                    CONTENT_ERROR_FILTER = null;
                    break;

                case 2:
                    CONTENT_ERROR_FILTER = false;
                    break;

                case 3:
                    CONTENT_ERROR_FILTER = null;
                    break;

                case 4:
                    CONTENT_ERROR_FILTER = false;
                    break;

                case 5:
                    CONTENT_ERROR_FILTER = true;
                    break;

                default:
                    CONTENT_ERROR_FILTER = false;
                    break;
            }
        } else if ("pref_language".equals(key)) {
            // An index outside the table falls back to 0, the auto choice.
            int lang_idx = Integer.parseInt(prefs.getString(key, "0"));
            if (lang_idx < 0 || lang_idx >= LANGUAGE_OPTIONS.length) {
                lang_idx = 0;
            }

            // Splits the chosen row; for example, index 2 gives ar_AR, ar_YE, ar_EG in that order.
            String[] locs = LANGUAGE_OPTIONS[lang_idx].split(",");
            locales.clear();
            for (String loc : locs) {
                locales.add(loc);
            }

            // move current locale to the first
            if (locales.size() > 1) {
                // With several locales, the one equal to the device locale string moves to the
                // front; for example, a device in ar_EG turns the list into ar_EG, ar_AR, ar_YE.
                // The loop breaks right after the move, because continuing a for-each over the
                // changed list would throw ConcurrentModificationException.
                Locale cur = Locale.getDefault();
                for (String loc : locales) {
                    if (cur.toString().equals(loc)) {
                        int idx = locales.indexOf(loc);
                        if (idx >= 0) {
                            locales.remove(idx);
                            locales.add(0, loc);
                        }
                        break;
                    }
                }
            } else if (locales.get(0).equals("auto")) {
                // reconstruct locales
                locales.clear();

                // For auto, the table is scanned for the first row whose first locale has the
                // device's language. That row becomes the list, with the exact device locale moved
                // first; for example, a device in zh_TW gives zh_TW, zh_CN, zh_HK.
                Locale cur = Locale.getDefault();

                // loop over options
                for (String lang : LANGUAGE_OPTIONS) {
                    // look for same language with current one
                    if (!"auto".equals(lang)) {
                        String[] opts = lang.split(",");

                        // look for same language
                        List<String> langs = new ArrayList<>();
                        langs.addAll(Arrays.asList(opts));
                        String lang0 = langs.get(0);
                        // Only the language part of the row's first locale is compared with the
                        // device's language.
                        Locale opt0 = AppUtils.createLocaleFromString(lang0);
                        if (cur.getLanguage().equals(opt0.getLanguage())) {
                            // move current at the first
                            for ( String loc : langs ) {
                                if (cur.toString().equals(loc)) {
                                    int idx = langs.indexOf(loc);
                                    if (idx >= 0) {
                                        langs.remove(idx);
                                        langs.add(0, loc);
                                    }
                                    break;
                                }
                            }

                            // replace
                            locales = langs;
                            break;
                        }
                    }
                }
            }

            // Covers auto when no row has the device language: the list is still empty, so en_US
            // is used.
            if (locales.isEmpty()) {
                locales.add("en_US");
            }

        } else if ("pref_auto_adplay".equals(key)) {
            AUTO_ADPLAY = prefs.getBoolean(key, false);
        } else if ("pref_notification".equals(key)) {
            NOTIFICATION = prefs.getBoolean(key, true);
        } else if ("pref_todayenglish".equals(key)) {
            TODAY_ENGLISH = prefs.getBoolean(key, true);
        }
    }


    /**
     * Each key is loaded on its own, since load for one key touches only its own fields. Running
     * this also re-applies the test topic subscription through the pref_noti_test branch.
     */
    public static void loadAll(SharedPreferences prefs) {
        load(prefs, "pref_dplayer_tts_rate");
        load(prefs, "pref_dplayer_tts_pitch");
        load(prefs, "pref_dplayer_item_count");
        load(prefs, "pref_dplayer_eng_count");
        load(prefs, "pref_dplayer_trans_count");
        load(prefs, "pref_dplayer_font_size");
        load(prefs, "pref_dplayer_expand_default");
        load(prefs, "pref_dplayer_read_example");

        load(prefs, "pref_player_item_count");
        load(prefs, "pref_player_tts_rate");
        load(prefs, "pref_player_tts_pitch");
        load(prefs, "pref_player_video_count");
        load(prefs, "pref_player_eng_count");
        load(prefs, "pref_player_trans_count");
        load(prefs, "pref_player_font_size");
        load(prefs, "pref_player_expand_default");

        load(prefs, "pref_language");
        load(prefs, "pref_auto_adplay");
        load(prefs, "pref_notification");
        load(prefs, "pref_todayenglish");
        load(prefs, "pref_admin_mode");
        load(prefs, "pref_content_filter");

        // for test
        load(prefs, "pref_nocache");
        load(prefs, "pref_adtest");
        load(prefs, "pref_force_freeuser");
        load(prefs, "pref_noti_test");

        if (locales.isEmpty()) {
            locales.add("en_US");
        }
    }

    /**
     * Writes default values for both player groups and the auto-play, notification and daily
     * switches, and commit saves them synchronously. Language, admin, content filter and test keys
     * are left as they are. The static fields keep their old values until load reads these keys
     * again.
     */
    public static void resetPlayerSettings(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("pref_dplayer_tts_rate", "1");
        editor.putString("pref_dplayer_tts_pitch", "1");
        editor.putString("pref_dplayer_item_count", "1");
        editor.putString("pref_dplayer_eng_count", "1");
        editor.putString("pref_dplayer_trans_count", "0");
        editor.putString("pref_dplayer_font_size", "1");
        editor.putBoolean("pref_dplayer_expand_default", false);
        editor.putBoolean("pref_dplayer_read_example", true);

        editor.putString("pref_player_item_count", "1");
        editor.putString("pref_player_tts_rate", "1");
        editor.putString("pref_player_tts_pitch", "1");
        editor.putString("pref_player_video_count", "1");
        editor.putString("pref_player_eng_count", "0");
        editor.putString("pref_player_trans_count", "0");
        editor.putString("pref_player_font_size", "1");
        editor.putBoolean("pref_player_expand_default", false);

        editor.putBoolean("pref_auto_adplay", false);
        editor.putBoolean("pref_notification", true);
        editor.putBoolean("pref_todayenglish", true);

        editor.commit();
    }

    public static String getLocale(Context context) {
        return locales.get(0);
    }

    public static List<String> getLocales(Context context) {
        return locales;
    }

    /**
     * Returns the milliseconds left in a ten-minute window since this free user's last recorded
     * access, or -1 when none is recorded. For example, an access 4 minutes ago gives 600000 -
     * 240000 = 360000, and one 12 minutes ago gives a negative value.
     */
    public static long getAccessibleTime(Context ctx, String freeUserId) {

        long last_access = AppUtils.readSharedSetting(ctx, "last_access#" + freeUserId, 0L);
        if (last_access <= 0)
            return -1L;
        else {
            long delta = System.currentTimeMillis() - last_access;

            // check interval of 10Minutes
            long intervals = 600000L;
            long avail = intervals - delta;

            return avail;
        }
    }

    /**
     * Starts the window that getAccessibleTime and isAccessible measure, keyed by the free user
     * id.
     */
    public static void updateAccessTime(Context ctx, String freeUserId) {
        AppUtils.saveSharedSetting(ctx, "last_access#" + freeUserId, System.currentTimeMillis());
    }


    /**
     * Stored per signed-in account. Returns 0 when there is no account or no stored time, and
     * isExpired and updateFirstAccessTime treat 0 as unset.
     */
    public static long getFirstAccessTime(Context ctx) {
        Account account = SessionState.getInstance().getAccount();
        if (account == null) {
            return 0;
        }

        return AppUtils.readSharedSetting(ctx, "FIRST_ACCESS_TIME_" + account.userId, 0L);
    }


    /**
     * Stores now plus baseTime, but only when no time is stored or force is true. A positive
     * baseTime pushes the start, and so the expiry in isExpired, later by that many milliseconds.
     */
    public static void updateFirstAccessTime(Context ctx, boolean force, long baseTime) {
        Account account = SessionState.getInstance().getAccount();
        if (account == null) {
            return;
        }

        long last_access = getFirstAccessTime(ctx);
        if (force || last_access == 0) {
            // reset first access
            long curTime = System.currentTimeMillis() + baseTime;
            AppUtils.saveSharedSetting(ctx, "FIRST_ACCESS_TIME_" + account.userId, curTime);
        }
    }

    /**
     * True only while fewer than ten minutes have passed since updateAccessTime; with no recorded
     * access, the -1 makes it false.
     */
    public static boolean isAccessible(Context ctx, String freeUserId) {
        return getAccessibleTime(ctx, freeUserId) > 0;
    }

    /**
     * False when there is no account or no stored first access time. Otherwise it becomes true
     * once ten minutes have passed since that time; for example, a start set with baseTime 60000
     * expires eleven minutes after the call.
     */
    public static boolean isExpired(Context context) {
        Account account = SessionState.getInstance().getAccount();
        if (account == null) {
            return false;
        }

        long first_access = getFirstAccessTime(context);
        if (first_access == 0) {
            return false;
        }

        long delta = System.currentTimeMillis() - first_access;

        // check interval of 10Minutes
        long intervals = 600000L;
        return (delta >= intervals);
    }

    /**
     * Counts up to a cap of 5 and then stops writing, so the returned value runs 1, 2, 3, 4, 5, 5,
     * ... across calls.
     */
    public static int incrAccessCount(Context ctx) {
        int access_count = AppUtils.readSharedSetting(ctx, "ACCESS_COUNT", 0);
        if (access_count >= 5) {
            return access_count;
        }

        ++access_count;
        // update
        AppUtils.saveSharedSetting(ctx, "ACCESS_COUNT", access_count);
        return access_count;
    }

    /**
     * Reads from the activity's own preferences file, so history is kept per activity class.
     * Copying into a new list lets callers change it without touching the stored set.
     */
    public static List<String> getRecentKeywords(Activity ctx) {
        List<String> recents = new ArrayList<>();

        SharedPreferences preferences = ctx.getPreferences(Context.MODE_PRIVATE);
        Set<String> history = preferences.getStringSet("RECENT_KEYWORDS", recentKeywordsDefault);
        recents.addAll(history);

        return recents;
    }

    /**
     * Empty keywords are rejected with false. A keyword already present is removed and added again
     * at the end, then the list is cut to its last ten entries.
     */
    public static boolean addRecentKeywords(Activity ctx, String keyword) {
        if (StringUtils.isEmptyString(keyword)) {
            return false;
        }

        List<String> recents = getRecentKeywords(ctx);
        if (recents.contains(keyword)) {
            recents.remove(keyword);
        }

        recents.add(keyword);

        // truncate list within 10
        int count = recents.size();
        // For example, 11 entries keep indices 1 to 10 and drop the first.
        if (count > 10) {
            int start = count - 10;
            int end = count;
            recents = recents.subList(start, end);
        }

        // Saved as a string set, so the list order is not kept in storage. Returns whether commit
        // wrote the set.
        Set<String> saveHist = new HashSet<>(recents);
        SharedPreferences preferences = ctx.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("RECENT_KEYWORDS", saveHist);

        return editor.commit();
    }

    /**
     * filter for supported contents query
     */
    public static String getContentStateFilter() {
        // default released only
        String filter = "released";

        // Policies 0, 1 and 5 include all four states; 2 and 3 leave out released; 4 keeps
        // released only. Any other number keeps the released default.
        switch (CONTENT_FILTER_POLICY) {
            case 0:
                filter = "initial,assigned,confirmed,released";
                break;
            case 1:
                filter = "initial,assigned,confirmed,released";
                break;

            case 2:
                filter = "initial,assigned,confirmed";
                break;

            case 3:
                filter = "initial,assigned,confirmed";
                break;

            case 4:
                filter = "released";
                break;

            case 5:
                filter = "initial,assigned,confirmed,released";
                break;

            default:
                break;
        }

        return filter;
    }

    /**
     * filter string for showing all user languages(default)
     */
    public static String getAllLangFilterStr(Context context) {
        return "";
    }

    /**
     * filter string for only showing en and user languages(default)
     */
    public static String getTransOnlyLangFilterStr(Context context) {
        // Builds a comma-separated list of language codes: en first, then the language part of
        // each loaded locale, without repeats. For example, locales zh_TW, zh_CN, zh_HK give
        // "en,zh".
        List<String> locs = new ArrayList<>();
        locs.add("en");

        // add user locales
        for (String loc : getLocales(context)) {
            String l[] = loc.split("_");
            String lang = l[0];
            if (!locs.contains(lang))
                locs.add(lang);
        }

        return TextUtils.join(",", locs);
    }

    /**
     * Order matches the stored font size indices 0 to 3 that load maps.
     */
    public enum FontSize {
        VERYSMALL,
        SMALL,
        NORMAL,
        BIG
    }
}
