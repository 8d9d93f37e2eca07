/*
 * Creates and upgrades the SQLite database of meters, readings, load hours, events and flags, and
 * fills the model and event lookup tables from string-array resources. onCreate builds every table
 * and unique index, then inserts events and models with ids counted from 1 in array order.
 * onUpgrade re-syncs both lookups by id without dropping data. Each constructed helper becomes the
 * static instance that query classes such as IndicationQueries and RecordsCursorSource read
 * through getInstance, so one must be constructed before those run. onOpen turns on foreign-key
 * enforcement for writable connections so the on delete cascade clauses take effect.
 */
package ru.peltavel.elmeter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ru.peltavel.elmeter.R;

/**
 * Помощник создания и обновления БД.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

	private Context context;
	/**
	 * Last helper built by the constructor; null until one is built.
	 */
	private static DatabaseHelper instance;

	/**
	 * Конструктор с контекстом.
	 *
	 * @param context контекст создания помощника.
	 */
	public DatabaseHelper(Context context) {
		// Database name and schema version 1; raising the version makes SQLiteOpenHelper call
		// onUpgrade on the next open.
		super(context, "neva", null, 1);
		this.context = context;
		// Each new helper replaces the shared instance, so getInstance returns the most recently
		// constructed one.
		DatabaseHelper.instance = this;
	}

	/**
	 * @return текущий помощник работы с базой данных.
	 */
	public static DatabaseHelper getInstance() {
		return instance;
	}

	/**
	 * @return список стандартных имён типов моделей счётчиков.
	 * @see R.array#models
	 */
	private String[] getModelNames() {
		return context.getResources().getStringArray(R.array.models);
	}

	/**
	 * @return список стандартных имён событий точек учёта.
	 * @see R.array#events
	 */
	private String[] getEventNames() {
		return context.getResources().getStringArray(R.array.events);
	}

	/**
	 * Создание стандартных типов моделей счётчиков.
	 *
	 * @param db соединение с базой данных.
	 */
	private void addModels(SQLiteDatabase db) {
		Log.d("ru.peltavel.elmeter.db.Helper", "addModels");
		ContentValues values = new ContentValues();
		// Ids follow array order from 1: a two-item array yields rows 1 and 2.
		int index = 1;
		for (String modelName : getModelNames()) {
			values.put("_id", index);
			values.put("name", modelName);
			db.insert("model", null, values);
			values.clear();
			index++;
		}
	}

	/**
	 * Проверка стандартных типов моделей счётчиков.
	 *
	 * @param db соединение с базой данных.
	 */
	private void checkModels(SQLiteDatabase db) {
		Log.d("ru.peltavel.elmeter.db.Helper", "checkModels");
		ContentValues values = new ContentValues();
		// Model ids start at 1, as addModels gives them.
		int index = 1;
		for (String modelName : getModelNames()) {
			// Looks up the row with this id; a match gets its name overwritten, otherwise the row
			// is inserted, so rows with ids beyond the array length stay as they are.
			Cursor result = db.query("model", new String[]{"_id"}, "_id = ?", new String[] {Integer.toString(index)}, null, null, null);
			if (result.moveToFirst()) {
				values.put("name", modelName);
				db.update("model", values, "_id = ?", new String[] {Integer.toString(index)});
			} else {
				values.put("_id", index);
				values.put("name", modelName);
				db.insert("model", null, values);
			}
			result.close();
			values.clear();
			index++;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("ru.peltavel.elmeter.db.Helper", "onCreate");
		// Model lookup; the id is autoincrement, but rows here get explicit ids from the resource
		// array.
		db.execSQL(String.format("create table %s(" +
						"_id integer primary key autoincrement," +
						"name text," +
						"rem text)",
				"model"));
		db.execSQL(String.format("create table %s(" +
						"_id integer primary key autoincrement," +
						"model_id integer references %s (_id) on delete cascade," +
						"name text," +
						"version text," +
						"address text," +
						"psw text," +
						"write_psw text," +
						"number text," +
						"note text," +
						"phases integer," +
						"soft text," +
						"lastupdate integer)",
				"meter", "model"));

		// таблица показаний
		db.execSQL(String.format("create table %s(" +
						"meter_id integer references %s (_id) on delete cascade," +
						"ind_type integer," +
						"dt integer," +
						"a0 real," +
						"a1 real," +
						"a2 real," +
						"a3 real," +
						"a4 real," +
						"rp0 real," +
						"rp1 real," +
						"rp2 real," +
						"rp3 real," +
						"rp4 real," +
						"rm0 real," +
						"rm1 real," +
						"rm2 real," +
						"rm3 real," +
						"rm4 real)",
				"indication", "meter"));
		// Unique on meter, reading type and time, so a second reading with the same triple fails
		// to insert.
		db.execSQL(String.format("create unique index %s_unq on %s (" +
						"meter_id," +
						"ind_type," +
						"dt desc)",
				"indication", "indication"));

		// Таблица данных по часам нагрузки
		db.execSQL(String.format("create table %s(" +
						"meter_id integer references %s (_id) on delete cascade," +
						"dt integer," +
						"a real," +
						"rp real," +
						"rm real)",
				"load", "meter"));
		// At most one load row per meter and time.
		db.execSQL(String.format("create unique index %s_unq on %s (" +
						"meter_id," +
						"dt desc)",
				"load", "load"));

		// Таблица событий точки учёта
		db.execSQL(String.format("create table %s(" +
						"_id integer primary key," +
						"name text)",
				"event"));

		// Таблица событий счётчиков
		db.execSQL(String.format("create table %s(" +
						"meter_id integer references %s (_id) on delete cascade," +
						"event_id integer references %s (_id) on delete cascade," +
						"dt integer," +
						"note text)",
				"meterevent", "meter", "event"));
		// One row per meter, event and time.
		db.execSQL(String.format("create unique index %s_unq on %s (" +
						"meter_id," +
						"event_id," +
						"dt desc)",
				"meterevent", "meterevent"));

		// Таблица индикаторов
		db.execSQL(String.format("create table %s(" +
						"meter_id integer references %s (_id) on delete cascade," +
						"dt integer," +
						"flags integer)",
				"flags", "meter"));
		// One flags row per meter and time.
		db.execSQL(String.format("create unique index %s_unq on %s (" +
						"meter_id," +
						"dt)",
				"flags", "flags"));

		// Список событий точки учёта
		Log.d("ru.peltavel.elmeter.db.Helper", "addEvents");
		// Event ids are also given from 1 in array order; the event table has no autoincrement, so
		// these explicit ids are what meterevent.event_id references.
		ContentValues values = new ContentValues();
		int index = 1;
		for (String event : getEventNames()) {
			values.put("_id", index);
			values.put("name", event);
			db.insert("event", null, values);
			values.clear();
			index++;
		}
		// Models reuse addModels, which numbers from 1 like the events.
		addModels(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		Log.d("ru.peltavel.elmeter.db.Helper", "onOpen");
		super.onOpen(db);
		if (!db.isReadOnly()) {
			// SQLite leaves foreign keys off per connection by default; without this the cascade
			// deletes declared on meter, indication and the other tables would not run.
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade only refreshes lookup names; tables keep their schema and data.
		Log.d("ru.peltavel.elmeter.db.Helper", String.format("onUpgrade from %d to %d", oldVersion, newVersion));
		Log.d("ru.peltavel.elmeter.db.Helper", "checkEvents");
		ContentValues values = new ContentValues();
		int index = 1;
		for (String eventName : getEventNames()) {
			// Same update-or-insert by id as checkModels, applied to events.
			Cursor result = db.query("event", new String[]{"_id"}, "_id = ?", new String[] {Integer.toString(index)}, null, null, null);
			if (result.moveToFirst()) {
				values.put("name", eventName);
				db.update("event", values, "_id = ?", new String[] {Integer.toString(index)});
			} else {
				values.put("_id", index);
				values.put("name", eventName);
				db.insert("event", null, values);
			}
			result.close();
			values.clear();
			index++;
		}
		checkModels(db);
	}
}
