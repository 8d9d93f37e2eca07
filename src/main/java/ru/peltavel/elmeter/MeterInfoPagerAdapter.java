package ru.peltavel.elmeter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MyViewPager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import ru.peltavel.elmeter.info.BaseMeterFragment;
import ru.peltavel.elmeter.info.IndicationBaseFragment;
import ru.peltavel.elmeter.info.ChartBaseFragment;
import ru.peltavel.elmeter.info.EventBaseFragment;
import ru.peltavel.elmeter.info.MeterEditFragment;
import ru.peltavel.elmeter.info.MonthBaseFragment;
import ru.peltavel.elmeter.info.RecordsFragment;
import ru.peltavel.elmeter.info.ReportBaseFragment;

/**
 * Page fragments are created from meterId and phases, so both must be set before pages are
 * requested. Created instances are kept by position so that the page where scrolling stops can be
 * refreshed.
 */
public final class MeterInfoPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener
{
	int phases;
	long meterId;
	
	private MyViewPager pager;
	private int currentPage;
	BaseMeterFragment[] fragments;
	
	public MeterInfoPagerAdapter(FragmentManager fm, MyViewPager pager)
	{
		super(fm);
		this.pager = pager;
		// The array is indexed by page position in getItem and in destroyItem, so its
		// length must cover every position counted by getCount().
		fragments = new BaseMeterFragment[4];
	}

	@Override
	public final Fragment getItem(int index)
	{
		Fragment f = null;
		switch (index)
		{
			case 0:
				f = fragments[index] = MeterEditFragment.newInstance(meterId, phases);
				break;
			case 1:
				f = fragments[index] = IndicationBaseFragment.newInstance(meterId, phases);
				break;
			case 2:
				f = fragments[index] = RecordsFragment.newInstance(meterId, phases);
				break;
			case 3:
				f = fragments[index] = ChartBaseFragment.newInstance(meterId, phases, this.pager);
				break;
			case 4:
				f = fragments[index] = MonthBaseFragment.newInstance(meterId, phases);
				break;
			case 5:
				f = fragments[index] = EventBaseFragment.newInstance(meterId, phases);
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
		// Only positions 0 to 3 are requested. Keep this count and the fragments array length in
		// step.
		return 4;
	}
	
	@Override
	public final CharSequence getPageTitle(int position)
	{
		switch(position)
		{
			case 0:
				return Application.getContext().getString(R.string.title_frame_info);				
			case 1:
				return Application.getContext().getString(R.string.title_frame_indication);		
			case 2:
				return Application.getContext().getString(R.string.title_frame_list);
			case 3:
				return Application.getContext().getString(R.string.title_frame_chart);
			case 4:
				return Application.getContext().getString(R.string.title_frame_months);
			case 5:
				return Application.getContext().getString(R.string.title_frame_events);
			case 6: 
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
