/*
 * Small file and path helpers: reading a stream into a string, splitting a slash-separated path
 * into directory, name and extension, and moving a file by copying its bytes and then deleting the
 * source. Errors are logged or swallowed rather than passed to the caller.
 */
package app.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {
  public static String getContent(InputStream inputStream) {
    BufferedReader reader = null;
    StringBuilder stringBuilder = new StringBuilder();

    try {
      reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
      String line;

      // readLine strips line terminators, so each line is followed by a single \n. A final line
      // without one gains it, and CRLF becomes LF.
      while ((line = reader.readLine()) != null) {
        stringBuilder.append(line);
        stringBuilder.append("\n");
      }
    } catch (Exception e) {
      // the content read so far is returned
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          // ignored
        }
      }
    }

    return stringBuilder.toString();
  }

  /**
   * With no dot, lastIndexOf gives -1 and the whole path comes back; for a/b.tar.gz the result is
   * gz.
   */
  public static String getExtension(String path) {
    return path.substring(path.lastIndexOf(".") + 1, path.length());
  }

  /**
   * Returns everything before the last slash, so /data/x.txt gives /data. A path with no slash
   * makes substring throw.
   */
  public static String getDirName(String path) {
    return path.substring(0, path.lastIndexOf("/"));
  }

  /**
   * With no slash, the whole path is returned.
   */
  public static String getFileName(String path) {
    return path.substring(path.lastIndexOf("/") + 1, path.length());
  }

  public static void moveFile(String inputPath, String outputPath) {
    InputStream in = null;
    OutputStream out = null;

    try {
      // The destination's parent directories are created first. If mkdirs fails, that shows up as
      // the FileOutputStream error below.
      File file = new File(FileUtils.getDirName(outputPath));
      if (!file.exists()) {
        if (!file.exists()) {
          file.mkdirs();
        }
      }

      in = new FileInputStream(inputPath);
      out = new FileOutputStream(outputPath);

      byte[] buffer = new byte[1024];
      int read;
      // Copies in 1 KB chunks until read signals end of stream with -1.
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
      
      in.close();

      out.flush();
      out.close();

      // The source is deleted only after the copy is flushed and closed, so an exception during
      // the copy leaves it in place.
      new File(inputPath).delete();
    } catch (FileNotFoundException e) {
      Log.e("WFileUtils", e.getMessage());
    } catch (Exception e) {
      Log.e("WFileUtils", e.getMessage());
    } finally {
      // This covers the exception path. On success the streams are closed a second time, which has
      // no effect for file streams.
      try {
        if (in != null) in.close();
        if (out != null) out.close();
      } catch (IOException e) {
        // ignored
      }
    }
  }
}
