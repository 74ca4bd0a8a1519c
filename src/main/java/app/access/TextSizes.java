/*
 * Maps a text role to a pixel size taken from dimension resources. PLAYER_FONT_SIZE and
 * DPLAYER_FONT_SIZE in PrefSettings each select a table, and a third table is fixed. The setters
 * apply the chosen size to a TextView in pixel units. Any level and role pair without its own case
 * ends at textSize_12.
 */
package app.access;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.TextView;

import com.zensatia.wenconv.R;
import com.zensatia.wenconv.pref.PrefSettings;

public class TextSizes {

    /**
     * In every table, MAIN and EXPR share one size and the other four roles share another.
     */
    public static enum TextRole {
        MAIN, MAIN_TRANSLATION,
        EXPR, EXPR_TRANSLATION,
        EXAMPLE, EXAMPLE_TRANSLATION
    };


    // 동적 player font setting
    public static float getPlayerTextSizeByInch(Context context, TextRole role) {
        // getDimensionPixelSize already returns whole pixels, which are widened to float. Example:
        // BIG with MAIN_TRANSLATION gives textSize_16, and NORMAL with EXPR gives textSize_16.
        Resources res = context.getResources();

        switch (PrefSettings.PLAYER_FONT_SIZE) {
            case NORMAL:
                switch (role) {
                    case MAIN:
                    case EXPR:
                        return res.getDimensionPixelSize(R.dimen.textSize_16);
                    case MAIN_TRANSLATION:
                    case EXPR_TRANSLATION:
                    case EXAMPLE:
                    case EXAMPLE_TRANSLATION:
                        return res.getDimensionPixelSize(R.dimen.textSize_14);
                }
                break;
            case BIG:
                switch (role) {
                    case MAIN:
                    case EXPR:
                        return res.getDimensionPixelSize(R.dimen.textSize_18);
                    case MAIN_TRANSLATION:
                    case EXPR_TRANSLATION:
                    case EXAMPLE:
                    case EXAMPLE_TRANSLATION:
                        return res.getDimensionPixelSize(R.dimen.textSize_16);
                }
                break;
            case SMALL:
                switch (role) {
                    // Under SMALL, only MAIN and EXPR match; the other roles break out and fall to
                    // textSize_12.
                    case MAIN:
                    case EXPR:
                        return res.getDimensionPixelSize(R.dimen.textSize_14);
                }
                break;
            case VERYSMALL:
                // Under VERYSMALL, MAIN and EXPR match nothing and fall through into default, so
                // they end at textSize_12 while translation and example roles get textSize_10.
                switch (role) {
                    case MAIN_TRANSLATION:
                    case EXPR_TRANSLATION:
                    case EXAMPLE:
                    case EXAMPLE_TRANSLATION:
                        return res.getDimensionPixelSize(R.dimen.textSize_10);
                }
            default:
                break;
        }

        return res.getDimensionPixelSize(R.dimen.textSize_12);
    }

    // 동적 D player font setting
    public static float getDPlayerTextSizeByInch(Context context, TextRole role) {
        // Same table as the player version but keyed on DPLAYER_FONT_SIZE; the two tables must be
        // kept matching by hand.
        Resources res = context.getResources();

        switch (PrefSettings.DPLAYER_FONT_SIZE) {
            case NORMAL:
                switch (role) {
                    case MAIN:
                    case EXPR:
                        return res.getDimensionPixelSize(R.dimen.textSize_16);
                    case MAIN_TRANSLATION:
                    case EXPR_TRANSLATION:
                    case EXAMPLE:
                    case EXAMPLE_TRANSLATION:
                        return res.getDimensionPixelSize(R.dimen.textSize_14);
                }
                break;
            case BIG:
                switch (role) {
                    case MAIN:
                    case EXPR:
                        return res.getDimensionPixelSize(R.dimen.textSize_18);
                    case MAIN_TRANSLATION:
                    case EXPR_TRANSLATION:
                    case EXAMPLE:
                    case EXAMPLE_TRANSLATION:
                        return res.getDimensionPixelSize(R.dimen.textSize_16);
                }
                break;
            case SMALL:
                switch (role) {
                    case MAIN:
                    case EXPR:
                        return res.getDimensionPixelSize(R.dimen.textSize_14);
                }
                break;
            case VERYSMALL:
                switch (role) {
                    case MAIN_TRANSLATION:
                    case EXPR_TRANSLATION:
                    case EXAMPLE:
                    case EXAMPLE_TRANSLATION:
                        return res.getDimensionPixelSize(R.dimen.textSize_10);
                }
            default:
                break;
        }

        return res.getDimensionPixelSize(R.dimen.textSize_12);
    }


    public static float getDefaultTextSizeByInch(Context context, TextRole role) {
        Resources res = context.getResources();


        // Ignores preferences: textSize_14 for MAIN and EXPR, textSize_12 for the rest.
        switch (role) {
            case MAIN:
            case EXPR:
                return res.getDimensionPixelSize(R.dimen.textSize_14);
        }

        return res.getDimensionPixelSize(R.dimen.textSize_12);
    }


    public static void setTextSize(TextView view, TextRole role) {
        // The unit is COMPLEX_UNIT_PX because the value is already in pixels; the one-argument
        // setTextSize would read it as sp and scale it a second time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPlayerTextSizeByInch(view.getContext(), role));
    }

    public static void setDPlayerTextSize(TextView view, TextRole role) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDPlayerTextSizeByInch(view.getContext(), role));
    }

    public static void setDefaultTextSize(TextView view, TextRole role) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDefaultTextSizeByInch(view.getContext(), role));
    }

}
