/*
 * Declares how a date is chosen from a list of candidate dates. resolve returns a Result that is
 * either the shared Empty instance or a Selected that wraps one Calendar.
 */
package ee.quavodex.calendar;

import ee.quavodex.schedule.ScheduleFragment;

import java.util.ArrayList;
import java.util.Calendar;

public interface DateChooser {

  Calendar findNearestDate(Calendar moment, ArrayList<Calendar> dates,
      boolean strictDateRange);

  void requestDate(Calendar day, ArrayList<Calendar> dates, ScheduleFragment view);

  Result resolve(Calendar day, ArrayList<Calendar> dates);

  /**
   * The private constructor means only classes nested in DateChooser can extend Result; the shown
   * ones are Empty and Selected.
   */
  abstract class Result {
    private Result() {
    }

    public static final class Empty extends Result {

      public static final Empty INSTANCE = new Empty();

      private Empty() {
        super();
      }
    }

    public static final class Selected extends Result {
      private final Calendar date;

      public Selected(Calendar date) {
        super();
        this.date = date;
      }

      public final Calendar getDate() {
        return this.date;
      }
    }
  }
}
