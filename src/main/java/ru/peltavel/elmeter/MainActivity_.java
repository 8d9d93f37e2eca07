/*
 * Concrete main activity that binds the layout's views into MeterActivity's fields and reroutes
 * its startup work across threads. onCreate installs componentHelper as the current view-changed
 * notifier and restores saved state. Then setContentView triggers onViewChanged, which finds the
 * views, wires the listeners and the drawer, and calls initDatabase. initDatabase hands its work
 * to BackgroundExecutor, and setup posts to the main looper, so whenever
 * MeterActivity.initDatabase calls setup, the UI work lands on the main thread. The static
 * runSuper helpers expose MeterActivity's own setup and initDatabase, which these overrides hide.
 */
package ru.peltavel.elmeter;

import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.BackgroundExecutor;

import ru.quanenix.command.MeterCommands;
import ru.peltavel.elmeter.util.Preferences;

public final class MainActivity_ extends MeterActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier installed during onCreate. setContentView calls notifyViewChanged on it, and that
     * reaches onViewChanged because this activity registered itself while the notifier was
     * current.
     */
    private final OnViewChangedNotifier componentHelper = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so a runnable posted from any thread runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Lets code outside the class run MeterActivity.setup, which the override of setup would
     * otherwise replace with a post to the handler.
     */
    static void runSuperSetup(MainActivity_ activity)
    {
        activity.superSetup();
    }

    /**
     * Same for initDatabase: it reaches MeterActivity's version and skips the override's
     * background hand-off.
     */
    static void runSuperInitDatabase(MainActivity_ activity)
    {
        activity.superInitDatabase();
    }

    /**
     * Runs on each setContentView. The views must be bound here before setup runs, because setup
     * uses loadingBar, drawerList and helpText.
     */
    @Override
    public final void onViewChanged(HasViews viewfinder)
    {
        processPanel = (LinearLayout)viewfinder.findViewById(R.id.panInfo);
        modeButton = (Button)viewfinder.findViewById(R.id.buttonMode);
        cancelButton = (Button)viewfinder.findViewById(R.id.button_cancel);
        processBar = (ProgressBar)viewfinder.findViewById(R.id.progressBarInfo);
        loadingBar = (ProgressBar)viewfinder.findViewById(R.id.progressBar);
        infoText = (TextView)viewfinder.findViewById(R.id.textViewInfo);
        helpText = (TextView)viewfinder.findViewById(R.id.textViewHelp);
        if(modeButton != null)
            modeButton.setOnClickListener(new ModeToggleListener(this));
        if(cancelButton != null)
            cancelButton.setOnClickListener(new ActionClickListener(this));
        Log.d("MainActivity", "Application started.");
        // Preferences.prefs must be set before showRefreshDialog reads refresh_mode.
        Preferences.prefs = getSharedPreferences("settings", MODE_MULTI_PROCESS);
        // Start in a loading state; setup later hides the spinner, and updateHint decides whether
        // the hint shows.
        modeButton.setVisibility(View.INVISIBLE);
        helpText.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        MeterCommands.context = this;
        // Both titles start as the activity title; DrawerToggle shows normalTitle while the drawer
        // is open.
        normalTitle = currentTitle = getTitle();
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawerPanel = (RelativeLayout)findViewById(R.id.drawer);
        drawerList = (ListView)findViewById(R.id.left_drawer);
        drawerList.setOnItemClickListener(new PositionClickListener(this, (byte)0));
        // Drawer wiring runs only when the layout has drawer_layout. MeterActivity likewise guards
        // each drawerToggle use with a drawerLayout null check.
        if(drawerLayout != null)
        {
            DrawerLayout drawerlayout = drawerLayout;
            Drawable drawable = drawerlayout.getResources().getDrawable(R.drawable.drawer_shadow);
            // START is resolved against the layout direction.
            drawerlayout.setDrawerShadow(drawable, GravityCompat.START);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
            drawerToggle = new DrawerToggle(this, this, drawerLayout);
            drawerLayout.setDrawerListener(drawerToggle);
        }
        initDatabase();
    }

    @Override
    public final void initDatabase()
    {
        // Hands the work to a MainJob on BackgroundExecutor instead of running it on the calling
        // thread.
        BackgroundExecutor.execute(new MainJob(this, "", ""));
    }

    @Override
    public final void setup()
    {
        // Posted rather than run directly, so it executes on the main thread after the current
        // message finishes.
        handler.post(new MainRunnable(this));
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        // на время создания подключаем свой обработчик найденных представлений
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(componentHelper);
        // Registers this activity as a listener on componentHelper, the notifier just installed.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        usbManager = (UsbManager)getSystemService("usb");
        // On a fresh start the bundle is null and the constructor's -1 sentinels stay. On
        // recreation, the restored meterPosition lets setup reselect the meter.
        if(bundle != null)
        {
            processVisible = bundle.getBoolean("processVisible");
            processText = bundle.getString("processText");
            processCancelable = bundle.getBoolean("processCancelable");
            processPos = bundle.getInt("processPos");
            meterId = bundle.getLong("meterId");
            phases = bundle.getInt("mPhases");
            processMax = bundle.getInt("processMax");
            meterPosition = bundle.getInt("meterPosition");
            processButtonText = bundle.getString("processButtonText");
        }
        // Stored in the static field read by MeterActivity and getSupportFragments. It must be set
        // before selectMeter commits fragments.
        fragmentManager = getSupportFragmentManager();
        super.onCreate(bundle);
        // Restore the previous notifier before setContentView; setContentView still notifies
        // through componentHelper directly.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.main);
    }

    @Override
    public final boolean onKeyDown(int i, KeyEvent keyevent)
    {
        // Release 1.5 is treated as CUPCAKE. Below ECLAIR the back key is routed to
        // onBackPressed by hand, on the first press only.
        String release = Build.VERSION.RELEASE;
        int j;
        if(release.startsWith("1.5"))
            j = Build.VERSION_CODES.CUPCAKE;
        else
            j = Build.VERSION.SDK_INT;
        if(j < Build.VERSION_CODES.ECLAIR && i == KeyEvent.KEYCODE_BACK && keyevent.getRepeatCount() == 0)
        {
            onBackPressed();
        }
        return super.onKeyDown(i, keyevent);
    }

    /**
     * Keys must match those read in onCreate; phases is stored under mPhases.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("processVisible", processVisible);
        bundle.putString("processText", processText);
        bundle.putBoolean("processCancelable", processCancelable);
        bundle.putInt("processPos", processPos);
        bundle.putLong("meterId", meterId);
        bundle.putInt("mPhases", phases);
        bundle.putInt("processMax", processMax);
        bundle.putInt("meterPosition", meterPosition);
        bundle.putString("processButtonText", processButtonText);
    }

    /**
     * Every setContentView variant notifies componentHelper, so onViewChanged rebinds the fields
     * to the new views.
     */
    @Override
    public final void setContentView(int i)
    {
        super.setContentView(i);
        componentHelper.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view)
    {
        super.setContentView(view);
        componentHelper.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        componentHelper.notifyViewChanged(this);
    }

    @Override
    public final View findViewById(int i)
    {
        return super.findViewById(i);
    }

    private void superSetup()
    {
        super.setup();
    }

    private void superInitDatabase()
    {
        super.initDatabase();
    }
}
