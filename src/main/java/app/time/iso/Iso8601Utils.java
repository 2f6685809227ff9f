/*
 * Formats a Date as an ISO 8601 string. It reads the fields from a GregorianCalendar in the given
 * time zone and appends each one zero-padded to a fixed width, followed by a signed UTC offset or
 * Z. format is the shortcut for UTC without milliseconds.
 */
package app.time.iso;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utilities for converting dates to date strings formatted using the ISO 8601 standard.
 */
public abstract class Iso8601Utils {

  private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

  public static String format(Date date) {
    return formatWith(date, false, UTC);
  }

  public static String formatWith(Date date, boolean millis, TimeZone tz) {
    Calendar calendar = new GregorianCalendar(tz, Locale.US);
    calendar.setTime(date);

    // estimate capacity of buffer
    int capacity = "yyyy-MM-ddThh:mm:ss".length();
    capacity += millis ? ".sss".length() : 0;
    // The capacity is only an estimate. It checks the raw offset, while the suffix below uses the
    // offset at this date, which includes daylight saving.
    capacity += (tz.getRawOffset() == 0) ? "Z".length() : "+hh:mm".length();
    final StringBuilder formatted = new StringBuilder(capacity);

    padInt(formatted, calendar.get(Calendar.YEAR), "yyyy".length());
    formatted.append('-');
    // Calendar months start at zero, so March reads as 2 and prints as 03.
    padInt(formatted, calendar.get(Calendar.MONTH) + 1, "MM".length());
    formatted.append('-');
    padInt(formatted, calendar.get(Calendar.DAY_OF_MONTH), "dd".length());
    formatted.append('T');
    padInt(formatted, calendar.get(Calendar.HOUR_OF_DAY), "hh".length());
    formatted.append(':');
    padInt(formatted, calendar.get(Calendar.MINUTE), "mm".length());
    formatted.append(':');
    padInt(formatted, calendar.get(Calendar.SECOND), "ss".length());
    if (millis) {
      formatted.append('.');
      padInt(formatted, calendar.get(Calendar.MILLISECOND), "sss".length());
    }

    int offset = tz.getOffset(calendar.getTimeInMillis());
    if (offset != 0) {
      // The offset is reduced to whole minutes and then split. For -12600000 ms that is -210
      // minutes, which gives hours 3, minutes 30 and the sign from offset: -03:30.
      int hours = Math.abs((offset / (60 * 1000)) / 60);
      int minutes = Math.abs((offset / (60 * 1000)) % 60);
      formatted.append(offset < 0 ? '-' : '+');
      padInt(formatted, hours, "hh".length());
      formatted.append(':');
      padInt(formatted, minutes, "mm".length());
    } else {
      formatted.append('Z');
    }

    return formatted.toString();
  }

  /**
   * Zero-pad a number to a specified length.
   *
   * @param buffer buffer to use for padding
   * @param value  the integer value to pad
   * @param length the desired length
   */
  private static void padInt(StringBuilder buffer, int value, int length) {
    String strValue = Integer.toString(value);
    // Values wider than length are appended in full: year 12345 prints as 12345.
    for (int i = length - strValue.length(); i > 0; i--) {
      buffer.append('0');
    }
    buffer.append(strValue);
  }

}
