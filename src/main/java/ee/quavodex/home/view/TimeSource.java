/*
 * Supplies an elapsed-time value as a long and the current time as a Calendar.
 */
package ee.quavodex.home.view;

import java.util.Calendar;

 public interface TimeSource {
  public long elapsedRealtime();
  public Calendar now();

 }
