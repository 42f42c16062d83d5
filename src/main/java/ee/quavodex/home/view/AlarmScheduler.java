/*
 * Schedules an alarm on a supplied AlarmManager, using the given type, trigger time and
 * PendingIntent.
 */
package ee.quavodex.home.view;

import android.app.AlarmManager;
import android.app.PendingIntent;

 public interface AlarmScheduler {
  public void setAlarm(AlarmManager alarmManager,int type,long triggerAtTime,PendingIntent triggerIntent);
 }
