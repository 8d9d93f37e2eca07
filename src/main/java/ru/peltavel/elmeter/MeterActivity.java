/*
 * Main screen: a drawer lists meters from a cursor adapter, picking one shows a MeterFragment for
 * it, and the options menu starts reading or deleting. Reading goes through a USB serial driver.
 * Requests and commands travel as Messages to commandHandler and to the MeterCommandParser thread,
 * and onResult fills each request it is given with the last stored dates, the address and the
 * password. The process fields mirror the progress panel, so it can be redrawn after a
 * configuration change and saved across recreation. The views must be bound first, and setup must
 * run before anything touches commandHandler, meterParser or meterAdapter.
 */
package ru.peltavel.elmeter;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import ru.quanenix.command.CommandHandler;
import ru.quanenix.command.MeterCommand;
import ru.quanenix.command.MeterRequest;
import ru.quanenix.command.MeterThread;
import ru.quanenix.command.ResultListener;
import ru.quanenix.usb.UsbSerialDriver;
import ru.quanenix.usb.UsbSerialProber;
import ru.peltavel.elmeter.db.DatabaseHelper;
import ru.peltavel.elmeter.db.IndicationQueries;
import ru.peltavel.elmeter.info.UriListener;
import ru.peltavel.elmeter.util.Preferences;

//главный экран со списком счетчиков.
// Доступ через USB порт, асинхронное взаимодействие
public class MeterActivity extends android.support.v4.app.FragmentActivity
        implements ResultListener, UriListener {
    /**
     * Chooses between the read hint and the write hint when meters exist but none is selected.
     */
    static boolean readMode = true;
    /**
     * Shared across instances. The password prompt sets it, onResult uses it when no meter row
     * supplies one, and a full deselect clears it.
     */
    static String password = null;
    /**
     * Set by the subclass in onCreate; selectMeter commits its fragment transactions through it.
     */
    static android.support.v4.app.FragmentManager fragmentManager;
    /**
     * The process fields hold the last showProcess and updateProcess arguments, so
     * onConfigurationChanged and onSaveInstanceState can replay the panel.
     */
    boolean processCancelable;
    ProgressBar processBar;
    TextView infoText;
    Button cancelButton;
    LinearLayout processPanel;
    TextView helpText;
    ProgressBar loadingBar;
    Button modeButton;
    MeterFragment meterFragment;
    UsbManager usbManager;
    /**
     * Phase count of the selected meter, taken from its row's view holder and passed to
     * MeterFragment and MeterRequest; it is 0 after a full deselect.
     */
    int phases;
    MainHandler commandHandler;
    MeterCursorAdapter meterAdapter;
    private MeterCommandParser meterParser;
    DrawerLayout drawerLayout;
    ListView drawerList;
    RelativeLayout drawerPanel;
    android.support.v4.app.ActionBarDrawerToggle drawerToggle;
    CharSequence normalTitle;
    CharSequence currentTitle;
    String processText;
    String processButtonText;
    int processPos;
    int processMax;
    /**
     * Adapter index of the selected meter, or -1 for none. It survives recreation, and setup
     * reselects it.
     */
    int meterPosition;
    /**
     * Database id of the selected meter, or -1 for none. onPrepareOptionsMenu uses it to pick the
     * refresh title and to enable delete.
     */
    long meterId;
    boolean processVisible;

    public MeterActivity() {
        meterPosition = -1;
        meterId = -1L;
        processVisible = false;
    }

    //показывает панель выполнения задания с кнопкой отмены
    final void showProcess(String s, String s1, int i, int j, boolean flag) {
        // Stores every argument before touching the views, so the panel can be replayed later. A j
        // of -1 hides the bar, a null s1 uses the default cancel label, and flag sets both the
        // button's visibility and its enabled state. For example, showProcess(text, null, 3, 10,
        // true) shows the bar at 3 of 10 with an enabled cancel button.
        processText = s;
        processButtonText = s1;
        processPos = i;
        processMax = j;
        processCancelable = flag;
        processVisible = true;
        processPanel.setVisibility(View.VISIBLE);
        infoText.setText(s);
        if (j != -1) {
            processBar.setVisibility(View.VISIBLE);
            processBar.setMax(j);
            processBar.setProgress(i);
        } else {
            processBar.setVisibility(View.INVISIBLE);
        }
        cancelButton.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        if (s1 != null) {
            cancelButton.setText(s1);
        } else {
            cancelButton.setText(R.string.action_cancel);
        }
        cancelButton.setEnabled(flag);
    }

    //выбирает счетчик по его идентификатору в списке
    static void selectMeterById(MeterActivity activity, long id) {
        // Linear scan of the adapter for the row id; with no match, nothing is selected or
        // changed.
        for (int i = 0; i < activity.meterAdapter.getCount(); i++) {
            if (activity.meterAdapter.getItemId(i) == id) {
                activity.selectMeter(i);
                break;
            }
        }
    }

    //обновляет текст и ход выполнения текущего задания
    static void updateProcess(MeterActivity activity, String s, int i, int j) {
        // A null s clears the text, while an empty s keeps the old text. An i or j of -1 leaves
        // the bar's progress or max, and its field, untouched.
        if (s == null) {
            activity.processText = null;
            activity.infoText.setText("");
        } else if (s.length() > 0) {
            activity.processText = s;
            activity.infoText.setText(s);
        }
        if (j != -1) {
            activity.processMax = j;
            activity.processBar.setMax(j);
        }
        if (i != -1) {
            activity.processPos = i;
            activity.processBar.setProgress(i);
        }
    }

    //возвращает менеджер фрагментов
    public static android.support.v4.app.FragmentManager getSupportFragments() {
        return fragmentManager;
    }

    //обновляет текст подсказки
    private void updateHint() {
        // Three cases: with no meters it shows main_hint_new; with meters but no selection it
        // shows the read or write hint according to readMode; with a selection it hides the hint.
        if (meterAdapter.getCount() == 0) {
            helpText.setText(getString(R.string.main_hint_new));
            helpText.setVisibility(View.VISIBLE);
        } else if (meterPosition == -1) {
            int i;
            if (readMode)
                i = R.string.main_hint_read_exist;
            else
                i = R.string.main_hint_write_exist;
            helpText.setText(getString(i));
            helpText.setVisibility(View.VISIBLE);
        } else {
            helpText.setText("");
            helpText.setVisibility(View.INVISIBLE);
        }
    }

    //поиск драйверов
    private UsbSerialDriver findUsbDriver() {
        UsbSerialDriver usbserialdriver;
        // Returns the first driver of the first attached device that has any, logging each device
        // on the way. It returns null when no device qualifies, including when none is attached.
        for (UsbDevice usbdevice : usbManager.getDeviceList().values()) {
            List<UsbSerialDriver> list1 = UsbSerialProber.findAllDrivers(usbManager, usbdevice);
            Log.d("MainActivity", (new StringBuilder("Found usb device: ")).append(usbdevice).toString());
            if (!list1.isEmpty()) {
                usbserialdriver = list1.get(0);
                Log.d("MainActivity", (new StringBuilder("  + ")).append(usbserialdriver).toString());
                return usbserialdriver;
            }
            Log.d("MainActivity", "  - No UsbSerialDriver available.");
        }
        usbserialdriver = null;
        return usbserialdriver;
    }

    //запускает обновление показаний; для выбранного счетчика сначала спрашивает, что обновлять
    final void showRefreshDialog() {
        // One Message carries the MeterRequest, whether it is sent at once or after the dialog.
        // The driver from findUsbDriver is null when no device has a driver.
        Message message = new Message();
        MeterRequest meterrequest = new MeterRequest(getBaseContext(), commandHandler, findUsbDriver(), phases);
        boolean[] aflag = {
                false, false, false, false, false
        };
        CharSequence acharsequence[] = {
                getString(R.string.action_refresh_current), getString(R.string.action_refresh_days), getString(R.string.action_refresh_month), getString(R.string.action_refresh_load), getString(R.string.action_refresh_events)
        };
        // Bit flags paired by index with the labels above: current 32, days 4, month 8, load 2,
        // events 16.
        int ai[] = {
                32, 4, 8, 2, 16
        };
        message.obj = meterrequest;
        // With no meter selected, the request goes out at once as code 200 after 500 ms, with no
        // choice dialog. Otherwise it becomes code 201 and waits for the dialog's OK.
        if (meterPosition == -1) {
            message.what = 200;
            commandHandler.sendMessageDelayed(message, 500L);
        } else {
            message.what = 201;
            // The saved mask preselects the items, so Preferences.prefs must already be set, which
            // onViewChanged does. For example, a mask of 40 checks current (32) and month (8),
            // since 40 & 4 is 0. The list and OK listeners share aflag, so ticks made in the list
            // reach the OK handler; Cancel sends nothing.
            long l = Preferences.prefs.getLong("refresh_mode", 0L);
            for (int i = 0; i < 5; i++)
                aflag[i] = (ai[i] & l) == ai[i];

            (new android.app.AlertDialog.Builder(this))
                    .setTitle(getString(R.string.action_refresh))
                    .setCancelable(true)
                    .setMultiChoiceItems(acharsequence, aflag, new RefreshChoiceListener(this, aflag))
                    .setPositiveButton(android.R.string.ok, new RefreshModeListener(this, ai, aflag, message))
                    .setNegativeButton(android.R.string.cancel, new CancelListener(this))
                    .create()
                    .show();
        }
    }


    private void onRefreshClicked() {
        // Without a driver, only a toast shows. With no meter selected, a password prompt comes
        // first, and its OK handler stores the password and calls showRefreshDialog.
        if (findUsbDriver() != null) {
            if (meterPosition == -1) {
                View view = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.password_dialog, null);
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.title_meter_read_password));
                builder.setView(view);
                EditText edittext = (EditText) view.findViewById(R.id.editPassword);
                builder.setPositiveButton(android.R.string.ok, new PasswordConfirmListener(this, edittext)).
                        setNegativeButton(android.R.string.cancel, new PasswordCancelListener(this)).create().show();
            } else {
                showRefreshDialog();
            }
            invalidateOptionsMenu();
            return;
        } else {
            Toast.makeText(this, R.string.ERROR_NO_DEVICE, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    //скрывает отображение текущих задач
    final void hideProcess() {
        // Clearing processVisible stops onConfigurationChanged from redrawing the panel; the saved
        // text and progress remain.
        processVisible = false;
        processPanel.setVisibility(View.INVISIBLE);
    }

    //осуществляет выбор счетчика
    final void selectMeter(int i) {
        // Selecting the current position again rebuilds its pager. -1 deselects fully only when a
        // fragment exists; otherwise meterId becomes -1 while meterPosition keeps its value.
        {
            if (i == -1) {
                meterId = -1L;
                if (meterFragment != null) {
                    fragmentManager.beginTransaction()
                            .remove(meterFragment)
                            .commit();
                    // A full deselect also forgets the typed password and the phase count, and
                    // unchecks the drawer row.
                    password = null;
                    phases = 0;
                    meterPosition = -1;
                    meterFragment = null;
                    drawerList.clearChoices();
                    setTitle(R.string.app_title);
                }
            } else {
                // Builds the row view to read its title and its MeterViewHolder tag, which
                // supplies meterId and phases for the fragment.
                TextView textview = (TextView) meterAdapter.getView(i, null, drawerList);
                setTitle(textview.getText());
                meterId = ((MeterViewHolder) textview.getTag()).meterId;
                phases = ((MeterViewHolder) textview.getTag()).phases;
                // A new fragment is created each time and replaces whatever is in content_frame,
                // with meterId and phases passed as arguments.
                meterFragment = new MeterFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("meterId", meterId);
                bundle.putInt("phases", phases);
                meterFragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.content_frame, meterFragment).commit();
                drawerList.setItemChecked(i, true);
                if (meterPosition != i)
                    meterPosition = i;
            }
            if (drawerLayout != null)
                drawerLayout.closeDrawer(drawerPanel);
            // The hint and the menu depend on meterPosition and meterId, so both are refreshed
            // after every change.
            updateHint();
            invalidateOptionsMenu();
        }
    }

    public final void sendCommand(int i, MeterCommand metercommand) {
        // The parser's handler is created lazily on the parser's looper at first use. The message
        // carries code 100, i in arg1, and meterId cut to an int in arg2.
        MeterThread parser = meterParser;
        int id = (int) meterId;
        if (parser.handler == null) {
            Log.d("CommandParser", "ParserHandler created");
            parser.handler = new CommandHandler(parser.getLooper(), parser);
        }
        Message message = new Message();
        message.what = 100;
        message.arg1 = i;
        message.arg2 = id;
        message.obj = metercommand;
        parser.handler.sendMessage(message);
    }

    @Override
    public final void onUriSelected(Uri uri) {
        // Any URI callback refreshes the list and, when a meter is selected, resets the title from
        // the name column of the adapter's cursor.
        Log.d("MainActivity", (new StringBuilder("onFragmentInteraction: ")).append(uri.toString()).toString());
        refreshList();
        if (meterPosition != -1) {
            Cursor cursor = (Cursor) meterAdapter.getItem(meterPosition);
            if (cursor.moveToFirst())
                setTitle(cursor.getString(cursor.getColumnIndex("name")));
        }
    }

    @Override
    public final void onResult(MeterRequest meterrequest) {
        // Fills in the last dates of kinds 1 and 2 from IndicationQueries and the latest load
        // timestamp for this meter; the timestamp is 0 when the query returns no row.
        meterrequest.lastIndication = IndicationQueries.getLastDate(meterId, 1);
        meterrequest.lastEvent = IndicationQueries.getLastDate(meterId, 2);
        long l = meterId;
        SQLiteDatabase sqlitedatabase = DatabaseHelper.getInstance().getReadableDatabase();
        String s = String.format("select max(dt) from %s where meter_id = %d", new Object[]
                {
                        "load", Long.valueOf(l)
                });
        Cursor cursor = sqlitedatabase.rawQuery(s, null);
        long l1;
        if (cursor.moveToFirst())
            l1 = cursor.getLong(0);
        else
            l1 = 0L;
        cursor.close();
        meterrequest.lastLoad = l1;
        // With a meter selected and a row present, the row's address (an empty one becomes null)
        // and its psw are used. Otherwise the typed static password is used.
        if (meterPosition != -1) {
            Cursor cursor1 = (Cursor) meterAdapter.getItem(meterPosition);
            if (cursor1.moveToFirst()) {
                String s1 = cursor1.getString(cursor1.getColumnIndex("address"));
                if (s1 == null || s1.length() <= 0)
                    s1 = null;
                meterrequest.address = s1;
                meterrequest.setPassword(cursor1.getString(cursor1.getColumnIndex("psw")));
            } else {
                meterrequest.setPassword(password);
            }
            cursor1.close();
        } else {
            meterrequest.setPassword(password);
        }
    }

    /**
     * Opens the writable database, then calls setup; in MainActivity_ that call is overridden to
     * post to the main thread.
     */
    void initDatabase() {
        (new DatabaseHelper(this)).getWritableDatabase();
        setup();
    }

    void setup() {
        UsbDevice usbdevice = null;
        // The handler and the parser thread come first, because the auto-read below and later
        // sendCommand calls depend on them.
        commandHandler = new MainHandler(this);
        meterParser = new MeterCommandParser("MeterParser", commandHandler);
        meterParser.start();
        Intent intent = getIntent();
        // A USB attach intent carries the device; a normal launch has none and only logs.
        if (intent != null)
            if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(intent.getAction())) {
                usbdevice = (UsbDevice) intent.getParcelableExtra("device");
                if (usbdevice != null)
                    Log.d("MainActivity", (new StringBuilder("Device attached: ")).append(usbdevice.toString()).toString());
            } else if ("android.intent.action.MAIN".equals(intent.getAction()))
                Log.d("MainActivity", "No device attached: surfing mode.");
        // An attached device with a driver starts an automatic read as code 200 after 500 ms, the
        // same as a refresh with no meter selected.
        if (usbdevice != null) {
            List<UsbSerialDriver> list = UsbSerialProber.findAllDrivers(usbManager, usbdevice);
            if (list.size() > 0) {
                Log.d("MainActivity", (new StringBuilder("Driver detected: ")).append(list.get(0).toString()).toString());
                UsbSerialDriver usbserialdriver = list.get(0);
                MeterRequest meterrequest = new MeterRequest(getBaseContext(), commandHandler, usbserialdriver, phases);
                Message message = new Message();
                message.what = 200;
                message.obj = meterrequest;
                commandHandler.sendMessageDelayed(message, 500L);
            } else {
                Toast.makeText(this, R.string.ERROR_NO_DEVICE, Toast.LENGTH_LONG).show();
                Log.d("MainActivity", "Driver not detected: surfing mode.");
            }
        }
        // Once the adapter exists, the hint is computed, and a meterPosition restored from the
        // bundle is reselected.
        loadingBar.setVisibility(View.INVISIBLE);
        meterAdapter = new MeterCursorAdapter(this, this, new MeterCursorSource(this));
        drawerList.setAdapter(meterAdapter);
        updateHint();
        if (meterPosition != -1)
            selectMeter(meterPosition);
    }

    public final void refreshList() {
        meterAdapter.notifyDataSetChanged();
        updateHint();
    }

    final void stopProcessing() {
        commandHandler.sendEmptyMessage(300);
        hideProcess();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (drawerLayout != null)
            drawerToggle.onConfigurationChanged(configuration);
        // Redraws the panel from the stored process fields.
        if (processVisible)
            showProcess(processText, processButtonText, processPos, processMax, processCancelable);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Stops work through commandHandler first, then quits the parser thread, then closes the
        // shared database.
        stopProcessing();
        meterParser.quit();
        DatabaseHelper.getInstance().getWritableDatabase().close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        // When a drawer exists, the drawer toggle consumes the home button first.
        if (drawerLayout != null && drawerToggle.onOptionsItemSelected(menuitem))
            return true;
        switch (menuitem.getItemId()) {
            default:
                return super.onOptionsItemSelected(menuitem);

            case R.id.action_settings:
                Toast.makeText(this, R.string.action_settings, Toast.LENGTH_SHORT).show();
                return true;

            case R.id.action_refresh:
                onRefreshClicked();
                return true;

            case R.id.action_delete_meter:
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle(R.string.title_delete_meter);
                builder.setMessage(R.string.message_delete_meter);
                builder.setInverseBackgroundForced(true);
                builder.setPositiveButton(android.R.string.yes, new DeleteMeterListener(this));
                builder.setNegativeButton(android.R.string.no, new DeleteCancelListener(this));
                builder.create().show();
                return true;

            case R.id.action_about:
                (new android.app.AlertDialog.Builder(this))
                        .setTitle(R.string.about_app_title)
                        .setMessage("Программа для снятия показаний со счетчиков НЕВА МТ\n\n© 2015 Пример Софт")
                        .setPositiveButton(android.R.string.ok, new AboutOkListener(this))
                        .setIcon(R.drawable.ic_launcher)
                        .show();
                return true;
        }
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        if (drawerLayout != null)
            drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Without a selection, the refresh item is titled action_check and delete is disabled.
        if (meterId == -1L) {
            menu.findItem(R.id.action_refresh).setTitle(R.string.action_check);
        } else {
            menu.findItem(R.id.action_refresh).setTitle(R.string.action_refresh);
        }
        menu.findItem(R.id.action_delete_meter).setEnabled(meterId != -1L);
        return true;
    }

    @Override
    public void setTitle(CharSequence charsequence) {
        currentTitle = charsequence;
        if (drawerLayout != null)
            getActionBar().setTitle(currentTitle);
    }
}
