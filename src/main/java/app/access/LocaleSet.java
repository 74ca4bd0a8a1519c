package app.access;

import android.content.Context;

import com.zensatia.wenconv.pref.PrefSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to hold language support information.
 * The first locale in the list is the source locale; the rest are targets.
 */

public class LocaleSet {
    private List<String> locales = new ArrayList<>();
    public LocaleSet(Context context) {
        // first locale is the source locale.
        locales.add("en_US");
        // en_US is always first. Saved locales follow without deduplication, so en_US can also
        // appear as a target.
        locales.addAll(PrefSettings.getLocales(context));
    }

    public String[] getLocales() {
        return locales.toArray(new String[] {});
    }

    public boolean isSource(String locale) {
        // locale must be non-null, since equals is called on it.
        return locale.equals(getLocales()[0]) ? true:false;
    }

    public boolean isTarget(String locale) {
        String[] all = getLocales();
        // With only the source locale present there are no targets.
        if (all.length <= 1) {
            return false;
        }
        for (int i=1; i<all.length; i++) {
            if (locale.equals(all[i])) {
                return true;
            }
        }

        return false;
    }
}
