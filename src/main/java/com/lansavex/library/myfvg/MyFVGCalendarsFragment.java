/*
 * Lets the user pick a start and an end date for the content that is active in the main fragment,
 * using an embedded Caldroid calendar. Tapping the from or to row stores which date is being
 * edited in calendarShowed, limits the calendar against the other date, and shows it. Picking a
 * day or tapping delete goes through save, which writes the date onto the active content, stores
 * and links the active wishlist, asks for a wishlist sync, then redraws the labels and hides the
 * calendar. A stored value of zero means no date, and the hint text is shown instead.
 */
package com.lansavex.library.myfvg;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telterel.app.BaseFragment;
import com.telterel.app.BaseManager;
import com.telterel.app.utils.Log;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.model.network.RESTClientInterface;
import com.lansavex.library.model.network.RESTClientManager;
import com.lansavex.library.myfvg.adapter.MyFVGInterface;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.utils.LocaleManager;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import it.fvg.turismo.fvglive.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MyFVGCalendarsFragment extends BaseFragment implements MyFVGInterface {
  /**
   * The same id is the target of the child calendar fragment transaction and the view whose
   * visibility shows or hides the calendar.
   */
  private final static int     CALENDAR_WIDGET_CONTAINER_ID = R.id.myfvg_calendar;
  private       CaldroidFragment calendar;
  private FrameLayout      calendarContainer;
  private LinearLayout     dateFromContainer;
  private LinearLayout     dateToContainer;
  /**
   * 0 while the start date is edited, 1 while the end date is edited; it is null until a row is
   * tapped, and showCalendar(true) and the selection listener compare it as an int, so it must be
   * set first.
   */
  private Integer          calendarShowed;
  /**
   * Built lazily in setupCalendar and kept, so a calendar recreated with a new view reuses the
   * same listener.
   */
  private CaldroidListener listener;

  @Override
  public BaseManager onCreateManager() {
    return null;
  }

  @Override
  public MyFVGMainFragment getMainFragment() {
    // The parent is found by tag through the activity's fragment manager; the active content, the
    // wishlist and the header title all come from it, so it must be added under that tag before
    // this fragment resumes.
    return (MyFVGMainFragment) ((MainActivity) getActivity())
        .getSupportFragmentManager()
        .findFragmentByTag("myfvg_frag");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View layout = inflater.inflate(
        R.layout.fragment_myfvg_dates,
        container,
        false);
    return layout;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs before onResume, so the calendar exists by the time a date row can be tapped.
    setupCalendar();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Views are looked up and handlers attached again on every resume, and the labels are redrawn
    // from the stored dates.
    initUI();
    refreshDates();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  private void initUI() {
    calendarContainer = (FrameLayout) getView().findViewById(CALENDAR_WIDGET_CONTAINER_ID);
    dateFromContainer = (LinearLayout) getView().findViewById(R.id.myfvg_dates_from);
    dateToContainer = (LinearLayout) getView().findViewById(R.id.myfvg_dates_to);

    dateFromContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Must be set before setUpMinMaxDate, which reads it to decide which bounds apply.
        calendarShowed = 0;
        setUpMinMaxDate();
        showCalendar(true);
      }
    });

    dateToContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        calendarShowed = 1;
        setUpMinMaxDate();
        showCalendar(true);
      }
    });

    // A date at the epoch (0) means "no date set"
    dateFromContainer.findViewById(R.id.swsc_delete).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Date beginning = new Date();
        beginning.setTime(0);
        save(beginning, true);
      }
    });

    dateToContainer.findViewById(R.id.swsc_delete).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Date beginning = new Date();
        beginning.setTime(0);
        save(beginning, false);
      }
    });
  }

  private void refreshDates() {
    // With no active content, nothing is drawn.
    final BaseContent active = this.getMainFragment().getActiveBasecontent();
    if (active != null) {
      final Locale currentLocale = LocaleManager.getInstance().getAppLocale(getActivity());
      ((TextView) dateFromContainer.findViewById(R.id.swsc_title))
          .setText(this.getString(R.string.myfvg_cell_datepicker_title_from));
      ((TextView) dateToContainer.findViewById(R.id.swsc_title))
          .setText(this.getString(R.string.myfvg_cell_datepicker_title_to));
      ((TextView) dateFromContainer.findViewById(R.id.swsc_label_hint))
          .setText(this.getString(R.string.sd_widget_calendar_hint));
      ((TextView) dateToContainer.findViewById(R.id.swsc_label_hint))
          .setText(this.getString(R.string.sd_widget_calendar_hint));

      // For example, a stored start of 0 takes the else branch: the day, month, year and weekday
      // labels are emptied and the hint shows again.
      if (active.getMyFvgStartDate() != 0) {
        final Calendar c = GregorianCalendar.getInstance();
        // Day and year follow the default time zone of Calendar, while the month and weekday names
        // use the app locale.
        c.setTime(new Date(active.getMyFvgStartDate()));
        ((TextView) dateFromContainer.findViewById(R.id.swsc_label_day))
            .setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
        ((TextView) dateFromContainer.findViewById(R.id.swsc_label_month))
            .setText(c.getDisplayName(Calendar.MONTH, Calendar.LONG, currentLocale));
        ((TextView) dateFromContainer.findViewById(R.id.swsc_label_year))
            .setText(String.valueOf(c.get(Calendar.YEAR)));
        ((TextView) dateFromContainer.findViewById(R.id.swsc_label_weekday))
            .setText(c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, currentLocale));
        ((TextView) dateFromContainer.findViewById(R.id.swsc_label_hint)).setVisibility(View.GONE);
      } else {
        ((TextView) dateFromContainer.findViewById(R.id.swsc_label_day)).setText("");
        ((TextView) dateFromContainer.findViewById(R.id.swsc_label_month)).setText("");
        ((TextView) dateFromContainer.findViewById(R.id.swsc_label_year)).setText("");
        ((TextView) dateFromContainer.findViewById(R.id.swsc_label_weekday)).setText("");
        ((TextView) dateFromContainer.findViewById(R.id.swsc_label_hint)).setVisibility(View.VISIBLE);
      }

      if (active.getMyFvgEndDate() != 0) {
        final Calendar c = GregorianCalendar.getInstance();
        c.setTime(new Date(active.getMyFvgEndDate()));
        ((TextView) dateToContainer.findViewById(R.id.swsc_label_day))
            .setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
        ((TextView) dateToContainer.findViewById(R.id.swsc_label_month))
            .setText(c.getDisplayName(Calendar.MONTH, Calendar.LONG, currentLocale));
        ((TextView) dateToContainer.findViewById(R.id.swsc_label_year))
            .setText(String.valueOf(c.get(Calendar.YEAR)));
        ((TextView) dateToContainer.findViewById(R.id.swsc_label_weekday))
            .setText(c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, currentLocale));
        ((TextView) dateToContainer.findViewById(R.id.swsc_label_hint)).setVisibility(View.GONE);
      } else {
        ((TextView) dateToContainer.findViewById(R.id.swsc_label_day)).setText("");
        ((TextView) dateToContainer.findViewById(R.id.swsc_label_month)).setText("");
        ((TextView) dateToContainer.findViewById(R.id.swsc_label_year)).setText("");
        ((TextView) dateToContainer.findViewById(R.id.swsc_label_weekday)).setText("");
        ((TextView) dateToContainer.findViewById(R.id.swsc_label_hint)).setVisibility(View.VISIBLE);
      }
    }
  }

  public void showCalendar(boolean show) {
    if (show) {
      calendarContainer.setVisibility(View.VISIBLE);
      // The header names the date being chosen; any other value leaves the title unchanged.
      if (calendarShowed == 0) {
        this.getMainFragment().changeHeaderTitle(this
            .getString(R.string.myfvg_cell_datepicker_title_from));
      } else if (calendarShowed == 1) {
        this.getMainFragment().changeHeaderTitle(this
            .getString(R.string.myfvg_cell_datepicker_title_to));
      }
    } else {
      calendarContainer.setVisibility(View.GONE);
      // Hiding restores the active content's own title in the header.
      this.getMainFragment().changeHeaderTitle(this
          .getMainFragment()
          .getActiveBasecontent()
          .getTitle());
    }
  }

  private void setupCalendar() {
    final Bundle args = new Bundle();
    final Calendar cal = Calendar.getInstance();

    // Calendar months count from zero, so they are shifted to one-based for Caldroid; March (2) is
    // passed as 3.
    args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
    args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));

    calendar = new CaldroidFragment();
    calendar.setArguments(args);

    if (listener == null) {
      setupListener();
    }

    calendar.setCaldroidListener(listener);

    // The child fragment manager keeps the calendar inside this fragment, and replace drops any
    // calendar already in the container.
    final FragmentTransaction t = this.getChildFragmentManager().beginTransaction();
    t.replace(CALENDAR_WIDGET_CONTAINER_ID, calendar);
    t.commit();
  }

  public boolean isCalendarVisible() {
    // Reflects only the container's visibility, which showCalendar sets.
    return calendarContainer.getVisibility() == View.VISIBLE;
  }

  private void setupListener() {
    listener = new CaldroidListener() {
      @Override
      public void onSelectDate(Date date, View view) {
        // The selection goes to the start date for 0 and to the end date for 1; any other value is
        // ignored.
        if (calendarShowed == 0) {
          save(date, true);
        } else if (calendarShowed == 1) {
          save(date, false);
        }
      }
    };
  }

  private void save(Date date, boolean isFromDate) {
    // Both old values are read first so either can be restored if storing or syncing throws.
    long previousStartDate =  this.getMainFragment().getActiveBasecontent().getMyFvgStartDate();
    long previousEndDate =  this.getMainFragment().getActiveBasecontent().getMyFvgEndDate();

    if(isFromDate){
      this.getMainFragment().getActiveBasecontent().setMyFvgStartDate(date.getTime());
    }
    else{
      this.getMainFragment().getActiveBasecontent().setMyFvgEndDate(date.getTime());
    }
    try {

      this.getMainFragment().getActiveWishlist().setFlag(0);
      // The wishlist is stored before it is linked with the content, then a sync request is sent
      // with no extra payload.
      DBManager.getInstance().persist(this.getMainFragment().getActiveWishlist());
      DBManager.getInstance().associateWishlistBaseContents(this.getMainFragment().getActiveWishlist(),
          this.getMainFragment().getActiveBasecontent());
      RESTClientManager.getInstance().performRequest(
          this.getContext(),
          RESTClientInterface.RESTAction.SYNC_WISHLIST.name(),
          RESTClientInterface.RESTAction.SYNC_WISHLIST,
          null);

    }
    catch (Exception e){
      // On any exception both dates are set back in memory; steps that already completed before
      // the failure are not reversed here.
      Log.e(this, e);
      this.getMainFragment().getActiveBasecontent().setMyFvgStartDate(previousStartDate);
      this.getMainFragment().getActiveBasecontent().setMyFvgEndDate(previousEndDate);
    }

    // Runs whether or not saving failed, so after a failure the restored dates are shown and the
    // calendar still closes.
    refreshDates();
    showCalendar(false);
  }

  private void setUpMinMaxDate() {
    // Zero means unset, and only positive values set a bound or a selection.
    long startDate =  this.getMainFragment().getActiveBasecontent().getMyFvgStartDate();
    long endDate =  this.getMainFragment().getActiveBasecontent().getMyFvgEndDate();
    Date start = new Date(startDate);
    Date end = new Date(endDate);

    calendar.clearSelectedDates();

    // Limits go back to today with no maximum first, so bounds from the previous edit do not carry
    // over.
    calendar.setMinDate(new Date());
    calendar.setMaxDate(null);

    // For example, editing the start with an end on the 20th caps the calendar at the 20th and
    // highlights the current start; editing the end with a start on the 10th makes the 10th the
    // earliest day in place of today.
    if (calendarShowed == 0) {
      if (endDate > 0) {
        calendar.setMaxDate(end);
      }
      if (startDate > 0) {
        calendar.setSelectedDates(start, start);
      }
    } else {
      if (startDate > 0) {
        calendar.setMinDate(start);
      }
      if (endDate > 0) {
        calendar.setSelectedDates(end, end);
      }
    }
    // Redraw so the cleared selection and the new limits appear.
    calendar.refreshView();
  }
}
