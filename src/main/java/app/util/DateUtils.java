/*
 * Converts between Calendar/Date and timestamp strings. format writes the local date-time to the
 * millisecond followed by Z and an optional signed hh:mm offset, and parse reads that form back
 * into a Calendar in the stated zone. The remaining members wrap these two, format Date values for
 * display, or, in beautify, turn a parsed timestamp into a relative label. Each call builds its
 * own SimpleDateFormat, and only the DecimalFormat is shared statically.
 */
package app.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtils {
  private static DecimalFormat twoDigitFormat = new DecimalFormat("00");
  private static String dateTimePattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";

  public static String format(Calendar cal) {
    SimpleDateFormat sdf = new SimpleDateFormat(dateTimePattern);
    TimeZone tz = cal.getTimeZone();
    sdf.setTimeZone(tz);
    // The suffix starts with Z even when an offset follows it, which is the shape parse looks for
    // first.
    StringBuffer result = new StringBuffer("Z");
    // The offset at the calendar's time, daylight saving included. For +9 h, 32,400,000 ms / 60000
    // = 540 minutes, giving Z+09:00; -5:30 gives Z-05:30; zero gives just Z.
    int offset = tz.getOffset(cal.getTimeInMillis());

    if (offset != 0) {
      // Integer division truncates toward zero, so hours and minutes share the sign of offset, and
      // Math.abs strips it after the sign character is written. For -5:30, -330 minutes gives -5
      // and -30.
      int totalMinutes = offset / 60000;
      int hours = totalMinutes / 60;
      int minutes = totalMinutes % 60;

      if (offset < 0) {
        result.append("-");
      } else {
        result.append("+");
      }

      result.append(twoDigitFormat.format(Math.abs(hours)));
      result.append(":");
      result.append(twoDigitFormat.format(Math.abs(minutes)));
    }

    return sdf.format(cal.getTime()) + result.toString();
  }

  public static String fromCalendar(Calendar cal) {
    return format(cal);
  }

  public static String now() {
    return fromCalendar(Calendar.getInstance());
  }

  public static Date now_date() {
    return Calendar.getInstance().getTime();
  }

  public static Calendar parse(String date) {
    // When the string contains Z, the offset after it (as format() writes it) gives the zone; a
    // bare Z is GMT.
    String tzStr = "GMT"; // default
    int idx = date.indexOf('Z');

    // Without a Z, the offset starts at a + or, failing that, at a - found from index 8 on. This
    // skips the date's own hyphens at indexes 4 and 7 in yyyy-MM-dd.
    if (idx == -1) {
      idx = date.indexOf('+');

      if (idx == -1) {
        idx = date.indexOf('-', 8);
      }

      if (idx != -1) {
        // The sign stays in the zone ID, so a suffix of +09:00 gives GMT+09:00.
        tzStr = "GMT" + date.substring(idx);
        date = date.substring(0, idx);
      }
    } else {
      tzStr = "GMT" + date.substring(idx + 1);
      date = date.substring(0, idx);
    }

    idx = date.indexOf(".");

    // A time with seconds but no fraction gets .000 so the pattern matches. A time without seconds
    // still fails and returns null.
    if (idx == -1) {
      date += ".000";
    }

    // TimeZone.getTimeZone falls back to GMT for an ID it cannot read, so a malformed offset
    // quietly becomes GMT.
    TimeZone tz = TimeZone.getTimeZone(tzStr);
    SimpleDateFormat format = new SimpleDateFormat(dateTimePattern);

    // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them into the
    // next year.
    format.setLenient(false);
    format.setTimeZone(tz);

    ParsePosition pos = new ParsePosition(0);
    // The ParsePosition form returns null on a mismatch instead of throwing, and ignores any text
    // after the matched part.
    Date d = format.parse(date, pos);

    if (d == null) return null;

    Calendar cal = Calendar.getInstance(tz);

    cal.setTime(d);

    return cal;
  }

  /**
   * Gives the current moment shifted by duration milliseconds, so a negative duration gives a past
   * time.
   */
  public static String timeDelta(long duration) {
    Calendar mCal = Calendar.getInstance();

    mCal.setTimeInMillis(mCal.getTimeInMillis() + duration);
    return fromCalendar(mCal);
  }

  /**
   * Gives the same result as parse, including null for a string that does not match.
   */
  public static Calendar toCalendar(String date) throws ParseException {
    return parse(date);
  }

  public static String toDateStr(Date date) {
    return new SimpleDateFormat("yyyy-MM-dd").format(date);
  }

  public static String toDateTimeStr(Date date) {
    return new SimpleDateFormat("yyyy-MM-dd, HH:mm").format(date);
  }

  /**
   * Labels a timestamp relative to now. On the same UTC day, under an hour gives whole minutes and
   * under a day gives whole hours. Otherwise, or when the string does not parse, it gives the full
   * date and time or an empty string.
   */
  public static String beautify(String datetime){
    long today=Calendar.getInstance().getTimeInMillis();
    Calendar date=DateUtils.parse(datetime);
    if(date==null) return "";
    long dateMillis=date.getTimeInMillis();

    long duration=today-dateMillis;
    //day passed
    if(today/86400000!=dateMillis/86400000){
      return toDateTimeStr(date.getTime());
    }else if(duration<3600000){
      return duration/60000+" min ago";
    }else if(duration<24*3600000){
      return duration/3600000+" hours ago";
    }

    return toDateTimeStr(date.getTime());
  }
}
