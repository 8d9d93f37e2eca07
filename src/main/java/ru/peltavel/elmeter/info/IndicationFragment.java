/*
 * Turns each step of the base load chain into a hand-off: a month load becomes a
 * LoadIndicationTask, a date change an UpdateDateRunnable, a day load a RefreshTask and a text
 * update a RefreshRunnable. As a result the chain alternates between worker and main thread
 * whenever a base step calls the next overridden one. View fields are bound in onViewChanged,
 * which runs from onViewCreated through a notifier registered during onCreate. Six Bundle keys
 * carry page state across recreation.
 */
package ru.peltavel.elmeter.info;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Date;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import ru.peltavel.elmeter.Application;
import ru.peltavel.elmeter.R;

/**
 * Runs the base class's database work through BackgroundExecutor and its UI updates on the main thread.
 * The do* methods reach the base implementations so these overrides do not recurse.
 */
public final class IndicationFragment extends IndicationBaseFragment implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier viewRegistry;
    private View indicationView;
    private Handler handler;

    public IndicationFragment() {
        this.viewRegistry = new OnViewChangedNotifier();
        this.handler = new Handler(Looper.getMainLooper());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used if it is non-null; otherwise the indication layout is inflated
        // unattached.
        this.indicationView = super.onCreateView(inflater, container, savedInstanceState);
        if(this.indicationView == null) {
            this.indicationView = inflater.inflate(R.layout.fragment_indication, container, false);
        }

        return this.indicationView;
    }

    public void loadMonthData(int month, int year) {
        // This only queues the work; the base load then runs on a worker, and the setSelectedDate
        // and updateDetailText calls it reaches return to the main thread through the overrides
        // below.
        BackgroundExecutor.execute(new LoadIndicationTask(this, "", "", month, year));
    }

    public void onCreate(Bundle savedInstanceState) {
        // While this registry is current, the fragment registers itself in it, so the
        // notifyViewChanged in onViewCreated reaches onViewChanged.
        OnViewChangedNotifier originalRegistry = OnViewChangedNotifier.replaceNotifier(this.viewRegistry);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Restored before super.onCreate because the base onCreate builds the calendar from
        // selectedDate and queries its range using visible and meterId.
        if(savedInstanceState != null) {
            this.visible = savedInstanceState.getBoolean("mVisible");
            this.phases = savedInstanceState.getInt("mPhases");
            this.meterId = savedInstanceState.getLong("meter_id");
            this.year = savedInstanceState.getInt("mYear");
            this.selectedDate = (Date)savedInstanceState.getSerializable("selectedDate");
            this.month = savedInstanceState.getInt("mMonth");
        }

        super.onCreate(savedInstanceState);
        // Restores the previous notifier so later registrations elsewhere do not land in this
        // fragment's registry.
        OnViewChangedNotifier.replaceNotifier(originalRegistry);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.viewRegistry.notifyViewChanged(this);
    }

    public void onViewChanged(HasViews finder) {
        this.detailLayout = (RelativeLayout)finder.findViewById(R.id.detailData);
        this.contentText = (TextView)finder.findViewById(R.id.textViewScroll);
        this.detailToggle = (ToggleButton)finder.findViewById(R.id.toggleButton);
        this.listView = (ListView)finder.findViewById(R.id.listView);
        this.dataText = (TextView)finder.findViewById(R.id.textViewData);
        this.hintText = (TextView)finder.findViewById(R.id.textViewHint);
        this.calendarPane = (RelativeLayout)finder.findViewById(R.id.pane);
        this.progressBar = (ProgressBar)finder.findViewById(R.id.progressBar);
        if(this.detailToggle != null) {
            this.detailToggle.setOnClickListener(new DetailToggleListener(this));
        }

        // Hidden until a load starts; reloadMonth and setSelectedDate show it.
        this.progressBar.setVisibility(View.INVISIBLE);
        Bundle args = this.getArguments();
        // The meterId argument from newInstance replaces any restored value.
        if(args != null) {
            this.meterId = args.getLong("meterId");
        }

        // Measuring with UNSPECIFIED gives the pane's natural height before layout, and
        // DetailToggleListener restores that height on collapse.
        this.detailLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        this.detailHeight = this.detailLayout.getMeasuredHeight();
        // Created once the views are found, since base methods call adapter.notifyDataSetChanged
        // whenever a view exists.
        this.adapter = new IndicationAdapter(this, Application.getContext());
        this.listView.setAdapter(this.adapter);
    }

    public void setSelectedDate(Date newDate) {
        // Posted to the main looper because the base version touches the calendar and progress bar
        // and is reached from the worker running updateCalendarRange.
        this.handler.post(new UpdateDateRunnable(this, newDate));
    }

    public void onDestroyView() {
        // Cleared so findViewById returns null after the view is gone.
        this.indicationView = null;
        super.onDestroyView();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mVisible", this.visible);
        outState.putInt("mPhases", this.phases);
        outState.putLong("meter_id", this.meterId);
        outState.putInt("mYear", this.year);
        // The keys match those read in onCreate; selectedDate is stored as a Serializable and may
        // be null.
        outState.putSerializable("selectedDate", this.selectedDate);
        outState.putInt("mMonth", this.month);
    }

    public View findViewById(int id) {
        return this.indicationView == null?null:this.indicationView.findViewById(id);
    }

    public void loadIndicationsAndEvents() {
        // The day queries run on a worker; the base version builds content there and ends with
        // updateDetailText, which posts back to the main thread.
        BackgroundExecutor.execute(new RefreshTask(this, "", ""));
    }

    public void updateDetailText() {
        // Always posted, even from the main thread, so the text update runs as a later message.
        this.handler.post(new RefreshRunnable(this));
    }

    // Run the base implementations; called from the posted runnables and background tasks.
    void doUpdateDetailText() {
        super.updateDetailText();
    }

    void doLoadMonthData(int month, int year) {
        super.loadMonthData(month, year);
    }

    void doSetSelectedDate(Date date) {
        super.setSelectedDate(date);
    }

    void doLoadIndicationsAndEvents() {
        super.loadIndicationsAndEvents();
    }
}
