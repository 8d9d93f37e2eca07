package ru.peltavel.elmeter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MyViewPager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import ru.peltavel.elmeter.info.MeterArgsFragment;
import ru.peltavel.elmeter.info.ParameterBaseFragment;
import ru.peltavel.elmeter.info.ReportBaseFragment;
import ru.peltavel.elmeter.info.ScaleBaseFragment;
import ru.peltavel.elmeter.info.SpecialDayBaseFragment;
import ru.peltavel.elmeter.info.BaseMeterFragment;
import ru.peltavel.elmeter.info.CalendarBaseFragment;

/**
 * Settings pages for one meter. meterId and phases must be set before pages are requested.
 * Fragments are kept by position so that the page where scrolling stops can be refreshed.
 */
public final class MeterSettingsPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener
{
	int phases;
	long meterId;
	
	private MyViewPager pager;
	private int currentPage;
	BaseMeterFragment[] fragments;
	
	public MeterSettingsPagerAdapter(FragmentManager fm, MyViewPager pager)
	{
		super(fm);
		this.pager = pager;
		// The array is indexed by page position, so its length must cover every position counted
		// by getCount().
		fragments = new BaseMeterFragment[5];
	}

	@Override
	public final Fragment getItem(int index)
	{
		Fragment f = null;
		switch (index)
		{
			case 0:
				f = fragments[index] = ParameterBaseFragment.newInstance(meterId, phases);
				break;
			case 1:
				f = fragments[index] = ScaleBaseFragment.newInstance(meterId, phases);
				break;
			case 2:
				f = fragments[index] = CalendarBaseFragment.newInstance(meterId, phases);
				break;
			case 3:
				f = fragments[index] = SpecialDayBaseFragment.newInstance(meterId, phases);
				break;
			case 4:
				f = fragments[index] = MeterArgsFragment.newInstance(meterId, phases);
				break;
			case 6:
				f = fragments[index] = ReportBaseFragment.newInstance(meterId, phases);
				break;
		}

		return f;
	}

	@Override
	public final int getCount()
	{
		// Only positions 0 to 4 are requested. Keep this count and the fragments array length in
		// step.
		return 5;
	}
	
	@Override
	public final CharSequence getPageTitle(int position)
	{
		switch(position)
		{
			case 0:
				return Application.getContext().getString(R.string.title_frame_parameters);				
			case 1:
				return Application.getContext().getString(R.string.title_frame_scales);		
			case 2:
				return Application.getContext().getString(R.string.title_frame_calendar);
			case 3:
				return Application.getContext().getString(R.string.title_frame_special_days);
			case 4:
				return Application.getContext().getString(R.string.title_frame_lcd);
			case 5:
				return Application.getContext().getString(R.string.title_frame_history);
		}
		return super.getPageTitle(position);
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object)
	{
		super.destroyItem(container, position, object);
		// Dropping the reference makes onPageScrollStateChanged skip a page whose fragment has been removed.
		fragments[position] = null;
	}


	// Refreshes the current page once scrolling has come to rest
	@Override
	public final void onPageScrollStateChanged(int state)
	{
		if(state == ViewPager.SCROLL_STATE_IDLE)
		{
			// The current page may not have been created yet or may already have been cleared.
			if(fragments[currentPage] != null)
			{
				fragments[currentPage].visible = true;
				fragments[currentPage].refreshData();
			}
		}
		
	} 

	@Override
	public final void onPageScrolled(int arg0, float arg1, int arg2)
	{
		
	}

	@Override
	public final void onPageSelected(int item)
	{
		// Records the selected page so that onPageScrollStateChanged refreshes it once scrolling stops.
		currentPage = item;	
	}
}
