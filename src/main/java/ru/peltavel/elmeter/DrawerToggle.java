/*
 * Keeps the action bar title in step with the navigation drawer. While the drawer is open the bar
 * shows the activity's original title, and when it closes it shows the current title kept by
 * MeterActivity.setTitle; each change rebuilds the options menu.
 */
package ru.peltavel.elmeter;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;

final class DrawerToggle
    extends android.support.v4.app.ActionBarDrawerToggle
{

	final MeterActivity activity;
	
	DrawerToggle(MeterActivity meterActivity, Activity activity, DrawerLayout layout)
	{
		super(activity, layout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
		this.activity = meterActivity;
	}

	// показывает исходный заголовок
	@Override
	public final void onDrawerOpened(android.view.View view)
	{
		activity.getActionBar().setTitle(activity.normalTitle);
		activity.invalidateOptionsMenu(); // вызывает onPrepareOptionsMenu()
	}

	// показывает текущий заголовок
	@Override
	public final void onDrawerClosed(android.view.View view)
	{
		activity.getActionBar().setTitle(activity.currentTitle);
		activity.invalidateOptionsMenu(); // вызывает onPrepareOptionsMenu()
	}
}
