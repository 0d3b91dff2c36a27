/*
 * Date-picker widget. It shows the chosen date, stored in the Subelement as a string of epoch
 * milliseconds, split into day, month, weekday and year. A tap opens a Caldroid calendar inside a
 * sub-container managed by a lazily created SDWidgetSubviewController. Picking a date or pressing
 * delete writes through setSingleValue, and then onItemClick refreshes the labels, removes the
 * calendar fragment and hides the sub-container. For DATE_INTERVAL elements the range is bounded
 * below by the parent's date and above by a single child's date; without a lower bound the minimum
 * is the current moment. The calendar opens only when the context is a FragmentActivity.
 */
package com.telterel.app.ui.dynamicview.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telterel.app.ui.dynamicview.R;
import com.telterel.app.ui.dynamicview.SDWidgetFactoryAbs;
import com.telterel.app.ui.dynamicview.SDWidgetSubviewController;
import com.telterel.app.ui.dynamicview.SDWidgetViewGroup;
import com.telterel.app.ui.dynamicview.SubViewInterface;
import com.telterel.app.ui.dynamicview.Subelement;
import com.telterel.app.utils.Log;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Widget per la scelta di una data.<br>
 * -Mostra il calendario al tap sulla View<br>
 * -carica il settedValue attraverso SDWidgetViewGroup.getSingleValue()
 */
@SuppressLint("ViewConstructor")
public class SDWidgetCalendar extends SDWidgetViewGroup implements SubViewInterface {

	protected TextView title;
	protected TextView day;
	protected TextView month;
	protected TextView weekDay;
	protected TextView year;
	protected TextView hint;
	protected View delete;
	/**
	 * Created lazily by getSubviewController and released in freeResorces.
	 */
	protected SDWidgetSubviewController controller;
	/**
	 * Holds the most recently created calendar. The active fragment itself is located by the
	 * TAG_CALDROID tag.
	 */
	protected CaldroidFragment caldroidFragment;

	protected SDWidgetCalendar(Context context, final Subelement element) throws Exception {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sd_widget_sublist_calendar, this, true);

		title = (TextView) findViewById(R.id.swsc_title);
		day = (TextView) findViewById(R.id.swsc_label_day);
		month = (TextView) findViewById(R.id.swsc_label_month);
		weekDay = (TextView) findViewById(R.id.swsc_label_weekday);
		year = (TextView) findViewById(R.id.swsc_label_year);

		title.setText(element.getSubelemenTitle());

		delete = findViewById(R.id.swsc_delete);
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the value and then running onItemClick blanks the labels and closes any
				// open calendar.
				setSingleValue(element, null);
				onItemClick(element);
			}
		});
		hint = (TextView) findViewById(R.id.swsc_label_hint);
		// The first label, when present, is the placeholder shown while no date is chosen.
		if (element.getLabel() != null && element.getLabel().length > 0 && element.getLabel()[0] != null) {
			hint.setText(element.getLabel()[0]);
		}

		// Carico SDWidgetViewGroup.getSingleValue(element) dal modello dati

		Date dateSelectedTemp = null;
		try {
			// A null or non-numeric value throws NumberFormatException, which the empty catch
			// swallows. A stored "0" is also treated as no date.
			long time = Long.valueOf(getSingleValue(element));
			if (time != 0) {
				dateSelectedTemp = new Date(time);
			}
		} catch (Exception e) {
		}
		showDateValue(dateSelectedTemp);

		// Tap sull'intero widget
		View container = findViewById(R.id.swsc_container);

		container.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				// getSubview casts the context to FragmentActivity, so the calendar opens only in
				// that case. The header and the calendar view are added before the sub-container
				// is shown.
				if (getContext() instanceof FragmentActivity) {
					getSubviewController().addHeader(element, getContext());
					getSubviewController().addLastView(getSubview(element));
					getSubviewController().showSubcontainer();
				} else {
					Log.w(this, "Non è un FragmentActivity");
				}
			}
		});
	}

	@Override
	protected void freeResorces() {
		// The controller is rebuilt on the next getSubviewController call.
		if (controller != null) {
			controller.freeResorces();
		}
		controller = null;
		caldroidFragment = null;

	}

	@Override
	public SDWidgetSubviewController getSubviewController() {
		// initSubContainer runs once per controller instance, right after it is created.
		if (controller == null) {
			controller = new SDWidgetSubviewController(this);
			controller.initSubContainer();
		}

		return controller;

	}

	/**
	 * Crea la View che contiene il calendario per la scelta della data
	 */
	@Override
	public View getSubview(final Subelement element) {

		final CaldroidFragment newCaldroidFragment = new CaldroidFragment();
		caldroidFragment = newCaldroidFragment;

		// Only one fragment should carry TAG_CALDROID, so a previous one is removed before the new
		// one is added at the end of this method.
		Fragment frag = ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentByTag("TAG_CALDROID");
		if (frag != null) {

			((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction().remove(frag).commit();
			Log.d(this, "find calendar fragment");
		} else {
			Log.d(this, "new calendar fragment");
		}

		// ------- INIT LAST BLOCK --------
		boolean settedMinDate = false;
		Date dateMoveToMin = null;
		// Se è un intervallo
		if (element.getRenderingcode().equals(SDWidgetFactory.WidgetType.DATE_INTERVAL.name())) {
			if (element.getParentSubElement() != null) {
				if (element.getParentSubElement().getRenderingcode().equals(SDWidgetFactory.WidgetType.DATE_INTERVAL.name())) {
					String min = getSingleValue(element.getParentSubElement());
					if (min != null) {
						try {
							dateMoveToMin = new Date(Long.parseLong(min));
							newCaldroidFragment.setMinDate(dateMoveToMin);
							settedMinDate = true;
						} catch (Exception e) {
							Log.e(this, e);
						}

					}
				}
			}
			// A maximum is taken only when there is exactly one DATE_INTERVAL child. Unparsable
			// values are logged and ignored.
			if (element.getSubelements() != null && element.getSubelements().length == 1) {
				if (element.getSubelements()[0].getRenderingcode().equals(SDWidgetFactory.WidgetType.DATE_INTERVAL.name())) {
					String max = getSingleValue(element.getSubelements()[0]);
					if (max != null) {
						try {

							newCaldroidFragment.setMaxDate(new Date(Long.parseLong(max)));
						} catch (Exception e) {
							Log.e(this, e);
						}

					}
				}
			}
		}

		// Without an interval lower bound, the calendar's minimum date is the current moment.
		if (!settedMinDate) {
			newCaldroidFragment.setMinDate(new Date());
		}
		// ---------------------------------

		// ------- INIT INTERMEDIATE BLOCK --------
		// Setup listener
		final CaldroidListener listener = new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				// Stores the pick as epoch milliseconds, the same form the constructor and
				// onItemClick parse back.
				setSingleValue(element, String.valueOf(date.getTime()));
				onItemClick(element);
			}

			@Override
			public void onChangeMonth(int month, int year) {
				super.onChangeMonth(month, year);
			}

			@Override
			public void onCaldroidViewCreated() {
			}

		};
		newCaldroidFragment.setCaldroidListener(listener);
		// -------------------------

		// ------- INIT INTERMEDIATE BLOCK --------
		Date dateSelectedTemp = null;
		try {
			// Unlike the constructor, this step turns a stored 0 into a selected date too. Null or
			// non-numeric values leave nothing selected.
			long time = Long.valueOf(getSingleValue(element));
			dateSelectedTemp = new Date(time);
			newCaldroidFragment.setSelectedDates(dateSelectedTemp, dateSelectedTemp);
		} catch (Exception e) {
		}
		final Date dateSelected = dateSelectedTemp;
		// -------------------------

		// ------ INIT LAST BLOCK --------
		final boolean minNotToday = settedMinDate;
		final Date minDateForMove = dateMoveToMin;
		// On resume the calendar moves to the selected date, or else to the interval minimum. With
		// neither, it is not moved.
		newCaldroidFragment.setLifeCycleListener(new CaldroidFragment.LifeCycleListener() {
			public void onResume() {
				if (dateSelected != null) {
					newCaldroidFragment.moveToDate(dateSelected);
				} else if (minNotToday && minDateForMove != null) {
					newCaldroidFragment.moveToDate(minDateForMove);
				}
			}

			@Override
			public void onPause() {
			}

		});

		LinearLayout principale = new LinearLayout(getContext());
		principale.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// A unique id lets the fragment transaction place the calendar into this container.
		int generatedId = SDWidgetSubviewController.getUniqueId(principale);
		principale.setId(generatedId);

		((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction().add(principale.getId(), newCaldroidFragment, "TAG_CALDROID").commit();

		return principale;
	}

	/** Chiamare quando l'elemento conferma il proprio valore */
	protected void onItemClick(final Subelement element) {

		// A null value blanks the labels; otherwise the stored milliseconds are shown.
		if (getSingleValue(element) != null) {
			Date dateTemp = new Date(Long.valueOf(getSingleValue(element)).longValue());
			showDateValue(dateTemp);
		} else {
			showDateValue(null);
		}
		// Removing the fragment and emptying the sub-container closes the picker after a pick or a
		// delete.
		Fragment frag = ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentByTag("TAG_CALDROID");
		if (frag != null) {
			((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction().remove(frag).commit();
			Log.d(this, "onItemClick remove calendar fragment");
		}
		getSubviewController().hideAndEmptySubContainer();

	}

	protected void showDateValue(Date dateSelected) {
		if (dateSelected != null) {

			// These formats use the default locale and time zone, and the month name is
			// upper-cased.
			SimpleDateFormat monthformat = new SimpleDateFormat("MMMM");
			month.setText(monthformat.format(dateSelected).toUpperCase());

			SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
			day.setText(dayFormat.format(dateSelected));

			SimpleDateFormat dayWeekFormat = new SimpleDateFormat("EEEE");
			weekDay.setText(dayWeekFormat.format(dateSelected));

			SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
			year.setText(yearFormat.format(dateSelected));

			// With a date, the delete control shows and the hint hides; without one it is the
			// reverse. INVISIBLE keeps the delete control's space in the layout.
			delete.setVisibility(View.VISIBLE);
			hint.setVisibility(View.GONE);
		} else {
			day.setText("");
			month.setText("");
			weekDay.setText("");
			year.setText("");

			delete.setVisibility(View.INVISIBLE);
			hint.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public SDWidgetFactoryAbs.WidgetModality getWidgetModality() {
		return SDWidgetFactoryAbs.WidgetModality.SHOW;
	}

}
