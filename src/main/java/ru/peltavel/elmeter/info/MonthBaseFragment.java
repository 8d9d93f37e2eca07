/*
 * Static factory that creates a MonthFragment with meterId and phases in its argument Bundle;
 * refresh is a final no-op.
 */
package ru.peltavel.elmeter.info;

import android.os.Bundle;

public class MonthBaseFragment extends BaseMeterFragment
{
	public static MonthFragment newInstance(long meterId, int phases)
	{
		MonthFragment fragment = new MonthFragment();

		Bundle bundle = new Bundle();
		bundle.putLong("meterId", meterId);
		bundle.putInt("phases", phases);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override public final void refresh() {}
}
