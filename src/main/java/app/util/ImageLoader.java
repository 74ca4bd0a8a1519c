/*
 * Supplies Picasso instances. getNewInstance builds a separate one on each call. with installs a
 * custom singleton once, backed by an OkHttp disk cache and an LRU memory cache, and returns
 * Picasso's singleton on later calls. The static singletonInstalled flag records that the install
 * happened.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

public class ImageLoader {
  private static String TAG = "c";
  private static boolean singletonInstalled;

  /**
   * Each call makes a Picasso that the caller owns and must shut down, and it is not kept here.
   */
  public static Picasso getNewInstance(Context context) {
    Log.w(TAG, "-> Do not forget to call customPicasso.shutdown() to avoid memory leak");
    return new Picasso.Builder(context)
      .downloader(new OkHttp3Downloader(context))
      .build();
  }

  public static Picasso with(Context context) {
    if (singletonInstalled) {
      return Picasso.with(context);
    } else {
      try {
        // Throws if a singleton instance is already set
        Picasso.setSingletonInstance(null);
      } catch (IllegalStateException e) {
        Log.w(TAG, "-> Default singleton instance already present so WPicasso singleton cannot be set. Use WPicasso.getNewInstance() now.");
        // When another singleton is already set, that one is returned and the flag stays false, so
        // the check repeats on every call.
        return Picasso.with(context);
      }

      // The disk cache is 50,000,000 bytes in the app cache directory, and the memory cache is 5 ×
      // 1024 × 1024 = 5,242,880 bytes.
      Picasso customPicasso = new Picasso.Builder(context)
        .downloader(new OkHttp3Downloader(context.getCacheDir(), 50000000))   // 50MB cache
        .memoryCache(new LruCache(5 * 1024 * 1024))                      // 5MB memory
        .build();

      Picasso.setSingletonInstance(customPicasso);

      Log.w(TAG, "-> WPicasso singleton set to Picasso singleton. In case if you need Picasso singleton in future then use Picasso.Builder()");

      // Setting the flag last means later calls go straight to Picasso.with.
      singletonInstalled = true;
      return customPicasso;
    }
  }
}
