/*
 * Holds five boolean flags describing a show's status. createFromShow parses the show's start and
 * end times, takes the current time, and hands all of them to AppUtils.getShowState, which builds
 * and returns the instance. The flags are public and mutable.
 */
package ee.quavodex.dto;

import app.util.CalendarUtils;

import ee.syrenor.base.dto.BaseObject;
import ee.syrenor.network.api.markus.dto.Show;
import ee.quavodex.util.AppUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Object representation of selected show status
 */
public class ShowState extends BaseObject {
	private static final long serialVersionUID = 3555453290304680755L;

	public boolean isStarted;
	public boolean isSoldOut;
	public boolean isUndetermined;
	public boolean isPassed;
	public boolean isDisabled;
	
	public static ShowState createFromShow( Show show ) {
		// parseDate may yield null. A null start is replaced below, while the end is passed on
		// unchanged even when null.
		Calendar 	start = CalendarUtils.parseDate( show.getDttmShowStart() );
		Calendar 	end = CalendarUtils.parseDate( show.getDttmShowEnd() );
		// Current time from a calendar in the default locale. It is both the reference time and
		// the fallback start.
		Calendar 	now = Calendar.getInstance( Locale.getDefault() );

		// Without a start time the show is treated as starting now
		return AppUtils.getShowState( show, now, start == null ? now : start, end );
	}

	@Override
	public String toString() {
		return "ShowState{" +
				"isStarted=" + isStarted +
				", isSoldOut=" + isSoldOut +
				", isUndetermined=" + isUndetermined +
				", isPassed=" + isPassed +
				", isDisabled=" + isDisabled +
				'}';
	}
}
