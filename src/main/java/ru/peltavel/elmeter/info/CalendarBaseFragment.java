/*
 * Static factory that creates a CalendarFragment carrying meterId and phases in its argument
 * Bundle under "meterId" and "phases"; refresh is a final no-op.
 */
package ru.peltavel.elmeter.info;

import android.os.Bundle;

public class CalendarBaseFragment extends BaseMeterFragment
{
	public static CalendarFragment newInstance(long meterId, int phases)
	{
		CalendarFragment fragment = new CalendarFragment();

		Bundle bundle = new Bundle();
		bundle.putLong("meterId", meterId);
		bundle.putInt("phases", phases);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override public final void refresh() {}
}
