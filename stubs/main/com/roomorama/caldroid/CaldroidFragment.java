/* Stand-in for Caldroid's CaldroidFragment (a month calendar, not served here): a month grid built in code that reports a tapped day. */
package com.roomorama.caldroid;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CaldroidFragment extends Fragment {

	/** Argument keys: the month to show (counting from 1) and its year. */
	public static final String MONTH = "month";
	public static final String YEAR = "year";

	private static final int SELECTED_COLOR = 0xff33b5e5;

	public interface LifeCycleListener {
		void onResume();

		void onPause();
	}

	/** Midnight of the first day of the shown month. */
	private final Calendar shown = Calendar.getInstance();
	private final Map<Date, Integer> backgroundForDate = new HashMap<Date, Integer>();
	/** All at midnight, so that a whole day is in or out. */
	private Date minDate, maxDate, selectedFrom, selectedTo;
	private CaldroidListener caldroidListener;
	private LifeCycleListener lifeCycleListener;
	private TextView monthTitle;
	private final TextView[] dayCells = new TextView[6 * 7];

	/** A tap on "<" or ">" (tagged with the month step) or on a day (tagged with its date when it can be picked). */
	private final View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Object tag = view.getTag();
			if (tag instanceof Integer) {
				shown.add(Calendar.MONTH, (Integer) tag);
				monthChanged();
			} else if (tag instanceof Date && caldroidListener != null) {
				caldroidListener.onSelectDate((Date) tag, view);
			}
		}
	};

	public CaldroidFragment() {
		shown.setTime(startOfDay(new Date()));
		shown.set(Calendar.DAY_OF_MONTH, 1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			shown.set(Calendar.YEAR, args.getInt(YEAR, shown.get(Calendar.YEAR)));
			shown.set(Calendar.MONTH, args.getInt(MONTH, shown.get(Calendar.MONTH) + 1) - 1);
		}
	}

	/** A header ("<", month and year, ">"), the weekday names from Sunday, and six weeks of days. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		LinearLayout calendar = new LinearLayout(context);
		calendar.setOrientation(LinearLayout.VERTICAL);

		LinearLayout header = addRow(calendar);
		TextView previous = addCell(header, 1);
		previous.setText("<");
		previous.setTag(-1);
		previous.setOnClickListener(click);
		monthTitle = addCell(header, 5);
		TextView next = addCell(header, 1);
		next.setText(">");
		next.setTag(1);
		next.setOnClickListener(click);

		LinearLayout weekdays = addRow(calendar);
		String[] names = new DateFormatSymbols().getShortWeekdays();
		for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
			TextView name = addCell(weekdays, 1);
			name.setText(names[day]);
			name.setTextColor(WeekdayArrayAdapter.textColor);
		}

		for (int week = 0; week < 6; week++) {
			LinearLayout row = addRow(calendar);
			for (int day = 0; day < 7; day++) {
				dayCells[week * 7 + day] = addCell(row, 1);
				dayCells[week * 7 + day].setOnClickListener(click);
			}
		}
		refreshView();
		return calendar;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (caldroidListener != null) {
			caldroidListener.onCaldroidViewCreated();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (lifeCycleListener != null) {
			lifeCycleListener.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (lifeCycleListener != null) {
			lifeCycleListener.onPause();
		}
	}

	public void setCaldroidListener(CaldroidListener caldroidListener) {
		this.caldroidListener = caldroidListener;
	}

	public void setLifeCycleListener(LifeCycleListener lifeCycleListener) {
		this.lifeCycleListener = lifeCycleListener;
	}

	/** Days before this one cannot be picked; null allows every day. */
	public void setMinDate(Date minDate) {
		this.minDate = startOfDay(minDate);
	}

	/** Days after this one cannot be picked; null allows every day. */
	public void setMaxDate(Date maxDate) {
		this.maxDate = startOfDay(maxDate);
	}

	/** The days from one date to the other, both included, are drawn selected. */
	public void setSelectedDates(Date fromDate, Date toDate) {
		selectedFrom = startOfDay(fromDate);
		selectedTo = startOfDay(toDate);
	}

	public void clearSelectedDates() {
		selectedFrom = null;
		selectedTo = null;
	}

	/** The one caller passes a colour, so the value is drawn as the day's background colour. */
	public void setBackgroundResourceForDate(int backgroundColor, Date date) {
		backgroundForDate.put(startOfDay(date), backgroundColor);
	}

	/** Shows the month of the date. */
	public void moveToDate(Date date) {
		int month = shown.get(Calendar.MONTH), year = shown.get(Calendar.YEAR);
		shown.setTime(startOfDay(date));
		shown.set(Calendar.DAY_OF_MONTH, 1);
		if (month != shown.get(Calendar.MONTH) || year != shown.get(Calendar.YEAR)) {
			monthChanged();
		}
	}

	/** Draws the shown month with the current bounds, selection and backgrounds. */
	public void refreshView() {
		if (monthTitle == null) {
			return;
		}
		monthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(shown.getTime()));
		Calendar day = (Calendar) shown.clone();
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		for (TextView cell : dayCells) {
			Date date = day.getTime();
			boolean enabled = (minDate == null || !date.before(minDate)) && (maxDate == null || !date.after(maxDate));
			boolean selected = selectedFrom != null && !date.before(selectedFrom) && !date.after(selectedTo);
			Integer background = backgroundForDate.get(date);
			cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			cell.setTag(enabled ? date : null);
			cell.setTextColor(selected ? Color.WHITE : !enabled ? Color.LTGRAY
					: day.get(Calendar.MONTH) == shown.get(Calendar.MONTH) ? Color.BLACK : Color.GRAY);
			cell.setBackgroundColor(background != null ? background : selected ? SELECTED_COLOR : Color.TRANSPARENT);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	private void monthChanged() {
		refreshView();
		if (caldroidListener != null) {
			caldroidListener.onChangeMonth(shown.get(Calendar.MONTH) + 1, shown.get(Calendar.YEAR));
		}
	}

	private static LinearLayout addRow(LinearLayout calendar) {
		LinearLayout row = new LinearLayout(calendar.getContext());
		calendar.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}

	private static TextView addCell(LinearLayout row, float weight) {
		TextView cell = new TextView(row.getContext());
		int padding = (int) (8 * row.getResources().getDisplayMetrics().density);
		cell.setPadding(0, padding, 0, padding);
		cell.setGravity(Gravity.CENTER);
		row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
		return cell;
	}

	private static Date startOfDay(Date date) {
		if (date == null) {
			return null;
		}
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTime();
	}
}
