/*
 * Screen for one meter's details, built on MeterEditFragment with views wired through an
 * OnViewChangedNotifier. onCreate registers the fragment on its own notifier and restores saved
 * state. onViewCreated fires that notifier, which calls onViewChanged to look up views, attach
 * listeners, read the meter id from the arguments and bind data. findViewById answers from
 * rootView, so lookups only work between onCreateView and onDestroyView. Saved-state keys written
 * in onSaveInstanceState must match those read in onCreate.
 */
package ru.peltavel.elmeter.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import ru.peltavel.elmeter.R;

public final class InfoFragment extends MeterEditFragment implements HasViews, OnViewChangedListener {
	private View rootView;
	/**
	 * Notifier owned by this fragment; it collects the listener registered in onCreate and is
	 * fired once the view exists.
	 */
	private final OnViewChangedNotifier delegate;

	public InfoFragment() {
		delegate = new OnViewChangedNotifier();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (this.rootView == null) {
			// Used only when the superclass supplies no view; attachToRoot is false so the
			// container is not given the view twice.
			this.rootView = inflater.inflate(R.layout.fragment_info, container, false);
		}
		return this.rootView;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Make this fragment's notifier current while initializing
		OnViewChangedNotifier oldDelegate = OnViewChangedNotifier.replaceNotifier(delegate);
		// Registers on delegate, because replaceNotifier made it current; the previous notifier is
		// put back after super.onCreate.
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		
		// Restored before super.onCreate so the superclass sees these values; keys pair with
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			visible = savedInstanceState.getBoolean("mVisible");
			phases = savedInstanceState.getInt("mPhases");
			this.meterId = savedInstanceState.getLong("meter_id");
		}
		super.onCreate(savedInstanceState);
		
		OnViewChangedNotifier.replaceNotifier(oldDelegate);
	}
	
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Calls onViewChanged(this), whose lookups go through findViewById on the rootView set in
		// onCreateView.
		delegate.notifyViewChanged(this);
	}

	@Override
	public final void onViewChanged(HasViews viewFinder) {
		this.nameEdit = (EditText)viewFinder.findViewById(R.id.edMeterName);
		this.noteEdit = (EditText)viewFinder.findViewById(R.id.edMeterNote);
		this.updatedText = (TextView)viewFinder.findViewById(R.id.tvMeterLastUpdate);
		this.saveButton = (Button)viewFinder.findViewById(R.id.butInfoSave);
		this.cancelButton = (Button)viewFinder.findViewById(R.id.butInfoCancel);
		this.buttonPane = (RelativeLayout)viewFinder.findViewById(R.id.buttonsHolder);
		this.addressText = (TextView)viewFinder.findViewById(R.id.tvMeterAddress);
		this.numberText = (TextView)viewFinder.findViewById(R.id.tvMeterNumber);

		// Each view may be absent from the layout, so listeners are attached only to views found.
		if (this.cancelButton != null) {
			this.cancelButton.setOnClickListener(new CancelClickListener(this));
		}
		if (this.saveButton != null) {
			this.saveButton.setOnClickListener(new SaveClickListener(this));
		}
		
		if (this.nameEdit != null) {
			this.nameEdit.setOnFocusChangeListener(new NameFocusListener(this));
		}
		if (this.noteEdit != null) {
			this.noteEdit.setOnFocusChangeListener(new NoteFocusListener(this));
		}
		
		// Same ids looked up again to add text watchers alongside the focus listeners.
		TextView name = (TextView) viewFinder.findViewById(R.id.edMeterName);
		if (name != null) {
			name.addTextChangedListener(new NameWatcher(this));
		}
		TextView note = (TextView) viewFinder.findViewById(R.id.edMeterNote);
		if (note != null) {
			note.addTextChangedListener(new NoteWatcher(this));
		}
		
        // Arguments take precedence over a restored id; Bundle.getLong returns 0 when the key is
        // missing.
        final Bundle args = getArguments();
        if (args != null) {
            this.meterId = args.getLong("meterId");
        }
        // When binding reports failure, both buttons are disabled.
        if (!super.bindMeterData(true)) {
        	this.cancelButton.setEnabled(false);
        	this.saveButton.setEnabled(false);
        }
        // Buttons start hidden whatever the binding result.
        super.setButtonsVisible(false);
	}
	
	@Override
	public final void onDestroyView() {
		// Cleared so findViewById returns null once the view is gone.
		this.rootView = null;
		super.onDestroyView();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putBoolean("mVisible", visible);
		outState.putInt("mPhases", phases);
		outState.putLong("meter_id", meterId);
	}

	@Override
	public final View findViewById(int id) {
		// Null before onCreateView and after onDestroyView.
		if (rootView == null) {
			return null;
		}
		return rootView.findViewById(id);
	}
}
