/*
 * Chooses which schedule day to show. findNearestDate maps a moment to a listed day, requestDate
 * applies that day to the fragment, and resolve finds the next listed day after a given one. The
 * class keeps no state, and the constructor ignores its HomeView.
 */
package ee.quavodex.schedule.presenter;

import app.util.CalendarUtils;

import ee.quavodex.calendar.DateChooser;
import ee.quavodex.home.view.HomeView;
import ee.quavodex.schedule.ScheduleFragment;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Picks the schedule day to filter by from the days that have screenings. The days are expected in
 * ascending order, as the schedule delivers them.
 */
public class ScheduleFilterPresenter implements DateChooser {

  public ScheduleFilterPresenter(HomeView homeView) {
  }

  /**
   * A listed day equal to the moment's day wins; otherwise the listed day nearest in time. A moment
   * before the first or after the last day gives that end day, or null with strictDateRange. No
   * moment gives the first day (null with strictDateRange); no days give the moment back.
   */
  @Override
  public Calendar findNearestDate(Calendar moment, ArrayList<Calendar> dates, boolean strictDateRange) {
    if (dates == null || dates.isEmpty()) {
      return moment;
    }
    if (moment == null) {
      return strictDateRange ? null : dates.get(0);
    }
    Calendar nearest = null;
    long nearestDistance = Long.MAX_VALUE;
    for (Calendar date : dates) {
      // A same-day match returns on the first hit in list order, before any distance is compared.
      if (CalendarUtils.isSameDay(date, moment)) {
        return date;
      }
      // Distances are in milliseconds. With days at midnight on the 10th and 12th and a moment at
      // noon on the 11th, they are 36 and 12 hours, so the 12th wins; on a tie, the strict
      // less-than keeps the earlier listed day.
      long distance = Math.abs(date.getTimeInMillis() - moment.getTimeInMillis());
      if (distance < nearestDistance) {
        nearest = date;
        nearestDistance = distance;
      }
    }
    // Only the first and last entries are checked, which relies on the days being in ascending
    // order.
    boolean outside = moment.before(dates.get(0)) || moment.after(dates.get(dates.size() - 1));
    return strictDateRange && outside ? null : nearest;
  }

  /**
   * Applies the listed day nearest to the given one; nothing happens while there are no days.
   */
  @Override
  public void requestDate(Calendar day, ArrayList<Calendar> dates, ScheduleFragment view) {
    if (dates == null || dates.isEmpty()) {
      return;
    }
    // strictDateRange is false here, so a non-empty list always yields a listed day.
    view.applyDateFilter(findNearestDate(day, dates, false), false);
  }

  /**
   * The first listed day after the given day, or Empty when there is none.
   */
  @Override
  public Result resolve(Calendar day, ArrayList<Calendar> dates) {
    if (day == null || dates == null) {
      return Result.Empty.INSTANCE;
    }
    for (Calendar date : dates) {
      if (date.after(day) && !CalendarUtils.isSameDay(date, day)) {
        return new Result.Selected(date);
      }
    }
    return Result.Empty.INSTANCE;
  }
}
