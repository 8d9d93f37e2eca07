/*
 * Static factory that creates a SpecialDayFragment with meterId and phases in its argument Bundle;
 * refresh is a final no-op.
 */
package ru.peltavel.elmeter.info;

import android.os.Bundle;

public class SpecialDayBaseFragment extends BaseMeterFragment
{
	public static SpecialDayFragment newInstance(long meterId, int phases)
	{
		SpecialDayFragment fragment = new SpecialDayFragment();

		Bundle bundle = new Bundle();
		bundle.putLong("meterId", meterId);
		bundle.putInt("phases", phases);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override public final void refresh() {}
}
