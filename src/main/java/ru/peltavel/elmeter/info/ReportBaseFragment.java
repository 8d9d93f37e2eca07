/*
 * Static factory that creates a HistoryFragment with meterId and phases in its argument Bundle;
 * refresh is a final no-op.
 */
package ru.peltavel.elmeter.info;

import android.os.Bundle;

public class ReportBaseFragment extends BaseMeterFragment
{
	public static HistoryFragment newInstance(long meterId, int phases)
	{
		HistoryFragment fragment = new HistoryFragment();

		Bundle bundle = new Bundle();
		bundle.putLong("meterId", meterId);
		bundle.putInt("phases", phases);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override public final void refresh() {}
}
