/*
 * Static helpers with no state of their own: text linking, dp and pixel conversion, drawable
 * tinting and checked-state backgrounds, locale parsing, date and duration strings, device and
 * package details, and typed reads and writes of the private preferences file wanews_settings.
 * incr combines a read and a save on that file, and setStateListDrawable builds its checked image
 * with createDrawableWithColorFilter.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

  /**
   * Every match of urlPattern in the text becomes a link to the same url, because the transform
   * filter ignores the matched text; an invalid pattern makes Pattern.compile throw
   * PatternSyntaxException.
   */
  public static void addLink(TextView textView, String urlPattern, final String url) {

    final Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
      @Override
      public String transformUrl(final Matcher m, String s) {
        return url;
      }
    };

    Pattern pattern = Pattern.compile(urlPattern);
    Linkify.addLinks(textView, pattern, null, null, transformFilter);
  }

  public static float convertDpToPixel(float dp, Context context) {
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    // 160 dpi is the baseline, so at densityDpi 480 the factor is 3 and 10 dp gives 30 px;
    // convertPixelsToDp divides by the same factor.
    float px = dp * (metrics.densityDpi / 160f);
    return px;
  }

  public static float convertPixelsToDp(float px, Context context) {
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    float dp = px / (metrics.densityDpi / 160f);
    return dp;
  }

  public static Drawable createDrawableWithColorFilter(Context context, @NonNull Drawable drawable, int color) {
    // mutate() keeps the color filter off other drawables that share this one's constant state.
    Drawable newDrawable = drawable.mutate();
    newDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{newDrawable});
    layerDrawable.setAlpha(0xFF);

    // The bitmap takes the drawable's intrinsic size, so a drawable without one (intrinsic width
    // or height of -1) makes createBitmap throw IllegalArgumentException.
    Bitmap bitmap = Bitmap.createBitmap(newDrawable.getIntrinsicWidth(),
        newDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);

    layerDrawable.setBounds(0, 0, layerDrawable.getIntrinsicWidth(),
        layerDrawable.getIntrinsicHeight());
    layerDrawable.draw(canvas);

    // The result is a flat bitmap copy, so any states or animation of the source are lost.
    return new BitmapDrawable(context.getResources(), bitmap);
  }
  /**
   * Constructs a Locale from a string on the form language_country_variant.
   * Country and variant can be omitted.
   * @param s String representation of a Locale.
   * @return A {@link Locale} instance. Language is lower case, country is upper case.
   */
  public static Locale createLocaleFromString(String s) {
    // The limit of -1 keeps empty trailing parts, so "en_" yields two parts and Locale("en", "").
    String[] parts = s.split("_", -1);
    if (parts.length == 1) {
      return new Locale(parts[0]);
    }
    else if (parts.length == 2 || parts.length == 3 && parts[2].startsWith("#")) {
      // A third part starting with # is dropped, so "zh_TW_#Hant" gives Locale("zh", "TW") with no
      // variant.
      return new Locale(parts[0], parts[1]);
    }
    else {
      // Three plain parts give a variant, as in "en_US_POSIX"; any parts past the third are
      // ignored.
      return new Locale(parts[0], parts[1], parts[2]);
    }
  }

  public static void exitApp(Activity activity) {
    // finishAffinity closes this activity and those below it in the task that share its affinity,
    // and System.exit then ends the process.
    ActivityCompat.finishAffinity(activity);
    System.exit(0);
  }

  public static String getCurrentDateStr() {
    // Both formatters use the device's default locale and time zone.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    Date currentTime = new Date();
    String dTime = formatter.format(currentTime);
    return dTime;
  }


  public static String getCurrentTimeStr() {
    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
    Date currentTime = new Date();
    String dTime = formatter.format(currentTime);
    return dTime;
  }

  /**
   * Takes seconds. Hours appear only when non-zero and never wrap: 125 gives "02:05", 3725
   * gives "01:02:05" and 90000 gives "25:00:00".
   */
  public static String getDurationStr(int seconds) {
    int _hr = seconds / 3600;
    // The hour share is removed with % 3600 before dividing, so minutes stay within 0 to 59.
    int _min = (seconds % 3600) / 60;
    int _sec = seconds%60;
    String _time = String.format("%02d:%02d", _min, _sec);
    if ( _hr > 0 ) {
      _time = String.format("%02d:", _hr) + _time;
    }
    return _time;
  }

  /**
   * These sizes come from the system Resources rather than from a Context, and are in pixels.
   */
  public static int getScreenHeight() {
    return Resources.getSystem().getDisplayMetrics().heightPixels;
  }

  public static int getScreenWidth() {
    return Resources.getSystem().getDisplayMetrics().widthPixels;
  }

  public static int getStatusBarHeight(Context context) {
    return 0;
  }

  public static int getToolbarHeight(Context context) {
    return 0;
  }

  public static long getTotalMemory(Context c) {
    final ActivityManager activityManager = (ActivityManager) c
        .getSystemService(Context.ACTIVITY_SERVICE);
    final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(mi);
    // totalMem is given in bytes.
    return mi.totalMem;
  }


  public static String getVersionName(Context context) {
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return packageInfo.versionName;
    }
    catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    // Reached only when getPackageInfo throws NameNotFoundException for this package.
    return "UnKnown";
  }

  public static int incr(Context context, String key) {
    // A missing key reads as 0, so the first call stores and returns 1; apply() updates the
    // in-memory value at once, so a following read sees the new count.
    int value = AppUtils.readSharedSetting(context, key, 0) + 1;
    AppUtils.saveSharedSetting(context, key, value);
    return value;
  }

  public static boolean isEmptyString(String s) {
    // A string of spaces counts as not empty here.
    return s == null || s.length() <= 0;
  }

  public static final boolean isValidEmail(CharSequence target) {
    if (TextUtils.isEmpty(target)) {
      return false;
    }
    else {
      // Null or empty input gives false; otherwise the whole string must match the platform email
      // pattern.
      return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
  }

  public static String md5sum(String s) {
    // DigestUtils.md5 hashes the UTF-8 bytes of s, and encodeHex turns the 16-byte digest into 32
    // lowercase hex characters.
    return new String(Hex.encodeHex(DigestUtils.md5(s)));
  }

  /**
   * Each read overload picks its getter by the type of the default, and a key stored under another
   * type makes that getter throw ClassCastException.
   */
  public static int readSharedSetting(Context context, String key, int defValue) {
    SharedPreferences pref = context.getSharedPreferences("wanews_settings", Context.MODE_PRIVATE);
    Integer value = pref.getInt(key, defValue);
    return value;
  }

  public static long readSharedSetting(Context context, String key, long defValue) {
    SharedPreferences pref = context.getSharedPreferences("wanews_settings", Context.MODE_PRIVATE);
    Long value = pref.getLong(key, defValue);
    return value;
  }

  public static String readSharedSetting(Context context, String key, String defValue) {
    SharedPreferences pref = context.getSharedPreferences("wanews_settings", Context.MODE_PRIVATE);
    String value = pref.getString(key, defValue);
    return value;
  }

  public static boolean readSharedSetting(Context context, String key, boolean defValue) {
    SharedPreferences pref = context.getSharedPreferences("wanews_settings", Context.MODE_PRIVATE);
    Boolean value = pref.getBoolean(key, defValue);
    return value;
  }

  /**
   * apply() writes to disk in the background and reports no failure; these keys live apart from
   * the default preferences that ContentAccess writes.
   */
  public static void saveSharedSetting(Context context, String key, int value) {
    SharedPreferences pref = context.getSharedPreferences("wanews_settings", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = pref.edit();
    edit.putInt(key, value);
    edit.apply();
  }

  public static void saveSharedSetting(Context context, String key, long value) {
    SharedPreferences pref = context.getSharedPreferences("wanews_settings", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = pref.edit();
    edit.putLong(key, value);
    edit.apply();
  }

  public static void saveSharedSetting(Context context, String key, String value) {
    SharedPreferences pref = context.getSharedPreferences("wanews_settings", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = pref.edit();
    edit.putString(key, value);
    edit.apply();
  }

  public static void saveSharedSetting(Context context, String key, boolean value) {
    SharedPreferences pref = context.getSharedPreferences("wanews_settings", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = pref.edit();
    edit.putBoolean(key, value);
    edit.apply();
  }

  /**
   * Sets a background that shows the plain drawable when the view is not checked and a copy
   * filtered with the color when it is; srcId and colorId are resource ids, not a drawable or a
   * color value.
   */
  public static void setStateListDrawable(View v, int srcId, int colorId) {
    Context context = v.getContext();
    Resources res = context.getResources();
    int color = res.getColor(colorId);
    PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;

    Drawable d = res.getDrawable(srcId);
    StateListDrawable states = new StateListDrawable();

    // Each state gets its own instance from the constant state, so clearing the filter here leaves
    // the checked copy untouched.
    Drawable d1 = d.mutate().getConstantState().newDrawable();
    d1.clearColorFilter();
    states.addState(new int[]{-android.R.attr.state_checked}, d1);

    Drawable d2 = d.mutate().getConstantState().newDrawable();
    states.addState(new int[]{android.R.attr.state_checked},
        AppUtils.createDrawableWithColorFilter(context,d2, color));

    v.setBackground(states);
  }

  public static Drawable tintMyDrawable(Drawable drawable, int color) {
    // wrap() may return a new object, so callers must use the returned drawable; SRC_IN keeps the
    // drawable's shape and replaces its colors with the tint.
    drawable = DrawableCompat.wrap(drawable);
    DrawableCompat.setTint(drawable, color);
    DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
    return drawable;
  }
}
