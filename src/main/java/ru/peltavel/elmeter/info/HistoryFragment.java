/*
 * Supplies the history screen's view and keeps visible, meterId and phases across recreation under
 * the same three Bundle keys it writes and reads. During onCreate it installs its own notifier,
 * and onViewCreated fires that notifier against this fragment. Its findViewById searches only the
 * root view held between onCreateView and onDestroyView.
 */
package ru.peltavel.elmeter.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
import ru.peltavel.elmeter.R;

/**
 * Hosts the history layout and gives this fragment its own view notifier, so lookups done
 * through it resolve against this fragment's views.
 */
public final class HistoryFragment extends ReportBaseFragment
	implements HasViews {
	
	private final OnViewChangedNotifier viewRegistry;
	private View rootView;
	
	public HistoryFragment() {
		viewRegistry = new OnViewChangedNotifier();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
		// The parent's view is used if it returns one; otherwise the history layout is inflated
		// unattached, because the framework adds the returned view itself.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_history, container, false);
		}
		return rootView;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		OnViewChangedNotifier originalRegistry = OnViewChangedNotifier.replaceNotifier(viewRegistry);
		
		// Restored before super.onCreate so the parent runs with the saved values; the keys must
		// match onSaveInstanceState.
		if (savedInstanceState != null) {
			visible = savedInstanceState.getBoolean("mVisible");
			meterId = savedInstanceState.getLong("meter_id");
			phases = savedInstanceState.getInt("mPhases");
		}
		
		super.onCreate(savedInstanceState);
		
		// Puts back the previous notifier so registrations made elsewhere do not land in this
		// fragment's registry.
		OnViewChangedNotifier.replaceNotifier(originalRegistry);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewRegistry.notifyViewChanged(this);
	}
	
	@Override
	public void onDestroyView() {
		rootView = null;
		super.onDestroyView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("mVisible", visible);
		outState.putLong("meter_id", meterId);
		outState.putInt("mPhases", phases);
	}

	@Override
	public View findViewById(int id) {
		// Null before a view exists or once onDestroyView has run, so lookups then find nothing.
		if (rootView == null) {
			return null;
		}
		return rootView.findViewById(id);
	}
}
