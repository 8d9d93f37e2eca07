/*
 * Shows one meter in a pager whose adapter follows MeterActivity.readMode: MeterInfoPagerAdapter
 * in reading mode, MeterSettingsPagerAdapter otherwise. Only the matching field is assigned, and
 * MainHandler refreshes pages through the one that matches readMode.
 */
package ru.peltavel.elmeter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MyViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class MeterFragment extends Fragment {

    private long meterId;
    private int phases;
    MeterInfoPagerAdapter pageAdapter;
    MeterSettingsPagerAdapter listAdapter;
    private MyViewPager pager;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.meter_fragment, container, false);
        // Arguments must be set, since they are read without a null check; saved state, when
        // present, overrides them with the values from onSaveInstanceState.
        meterId = getArguments().getLong("meterId");
        phases = getArguments().getInt("phases");
        if(savedInstanceState != null){
            meterId = savedInstanceState.getLong("meterId");
            phases = savedInstanceState.getInt("phases");
        }
        pager = (MyViewPager)fragmentView.findViewById(R.id.pager);
        pager.setEnabled(true);
        // readMode is read only here, so a mode change takes effect only when this view is created
        // again.
        if(MeterActivity.readMode){
            pageAdapter = new MeterInfoPagerAdapter(getChildFragmentManager(), pager);
            pageAdapter.meterId = meterId;
            pageAdapter.phases = phases;
            pager.setAdapter(pageAdapter);
            pager.setOnPageChangeListener(pageAdapter);
        } else {
            listAdapter = new MeterSettingsPagerAdapter(getChildFragmentManager(), pager);
            listAdapter.meterId = meterId;
            listAdapter.phases = phases;
            pager.setAdapter(listAdapter);
            pager.setOnPageChangeListener(listAdapter);
        }
        return fragmentView;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("meterId", meterId);
        outState.putInt("phases", phases);
    }
}
