/*
 * Stores the results of meter commands, delivered one by one to onCommandResult on the command
 * thread, in the SQLite tables load, indication, meterevent and flags. The first successful result
 * of a batch opens the writable database and a map of flag bits per day. A null command ends the
 * batch: the day bits are merged into the flags table and the handler gets message 1001. Within
 * each group of queries, the companion results are split into rpValues and rmValues, and the
 * group's main query then writes one row from them and clears them, so companions must arrive
 * before their main query. Each indication or event insert ORs a bit into its day's entry.
 */
package ru.peltavel.elmeter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;
import android.util.LongSparseArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import hirondelle.date4j.DateTime;

import ru.quanenix.command.MeterCommand;
import ru.quanenix.command.MeterCommands;
import ru.quanenix.command.MeterThread;
import ru.peltavel.elmeter.db.DatabaseHelper;
import ru.peltavel.elmeter.util.DateFormatter;

/**
 * Parser for meter commands
 */

public final class MeterCommandParser extends MeterThread {
	
	/**
	 * Null outside a batch: set on the first successful result and reset when the null command
	 * ends the batch, and every insert helper writes through it.
	 */
	protected SQLiteDatabase database = null;
	/**
	 * Parses the twelve-digit timestamps sent by the meter, two digits each for year, month, day,
	 * hour, minute and second, in the default time zone.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
	// Temp fields
	private LongSparseArray<Integer> flagsByTime = null;
	/**
	 * Zero means no scale chosen yet; it is picked from the first load value of a day's profile
	 * and reset to zero once that day is written.
	 */
	private int divisor = 0;
	/**
	 * Split message of the group's first companion query, read by the group's main query and then
	 * cleared.
	 */
	private String[] rpValues;
	private String[] rmValues;
	/**
	 * Gets message 1001 when a batch ends; it may be null, and then no message is sent.
	 */
	private Handler handler2;

	public MeterCommandParser(String name, Handler h) {
		super(name);
		this.handler2 = h;
		this.divisor = 0;
	}
	
	/**
	 * Only the columns whose bit is set are written (1 a, 2 rp, 4 rm), so a row stored with flags
	 * 1 leaves rp and rm unset. With CONFLICT_REPLACE a clashing row replaces the stored one. Returns -1 on failure.
	 */
	private long insertLoad(long meterId, long dt, float a, float rp, float rm, int flags) {
		ContentValues values = new ContentValues();
		values.put("meter_id", meterId);
		values.put("dt", dt);
		if (MeterCommandParser.hasFlags(flags, 1))
			values.put("a", a);
		if (MeterCommandParser.hasFlags(flags, 2))
			values.put("rp", rp);
		if (MeterCommandParser.hasFlags(flags, 4))
			values.put("rm", rm);
		// Unlike the indication and event inserts, a load row adds no bit to the day flags.
		return database.insertWithOnConflict("load", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	/**
	 * Passes flags 1, so only a0..a4 are written and the zero rp and rm arguments are never
	 * stored.
	 */
	private long insertIndication(long meterId, long dt, int indType, float a0,
			float a1, float a2, float a3, float a4) {
		return insertIndicationFull(meterId, dt, indType, a0, a1, a2, a3, a4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1);
	}

	/**
	 * Flag bits 1, 2 and 4 choose the a, rp and rm column groups, as in insertLoad.
	 */
	private long insertIndicationFull(long meterId, long dt, int indType, float a0, float a1, float a2,
			float a3, float a4, float rp0, float rp1, float rp2, float rp3, float rp4,
			float rm0, float rm1, float rm2, float rm3, float rm4,
			int flags) {
		ContentValues values = new ContentValues();
		values.put("meter_id", meterId);
		values.put("dt", dt);
		values.put("ind_type", indType);
		if (MeterCommandParser.hasFlags(flags, 1)) {
			values.put("a0", a0);
			values.put("a1", a1);
			values.put("a2", a2);
			values.put("a3", a3);
			values.put("a4", a4);
		}
		if (MeterCommandParser.hasFlags(flags, 2)) {
			values.put("rp0", rp0);
			values.put("rp1", rp1);
			values.put("rp2", rp2);
			values.put("rp3", rp3);
			values.put("rp4", rp4);
		}
		if (MeterCommandParser.hasFlags(flags, 4)) {
			values.put("rm0", rm0);
			values.put("rm1", rm1);
			values.put("rm2", rm2);
			values.put("rm3", rm3);
			values.put("rm4", rm4);
		}
		long retId = database.insertWithOnConflict("indication", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		if (retId != -1) {
			// Day bit by type: indType 1 sets bit 2, indType 2 sets bit 4, and any other type,
			// including the current reading 0, sets bit 8.
			int indFlags = 0;
			if (indType == 1) {
				indFlags = 2;
			} else if (indType == 2) {
				indFlags = 4;
			} else {
				indFlags = 8;
			}
			markFlags(dt, indFlags);		
		}
		return retId;
	}
	
	/**
	 * The note column is written only for a non-null value, and a successful insert sets bit 1 on
	 * its day.
	 */
	private long insertMeterEvent(long meterId, long dt, long eventId, String value) {
		ContentValues values = new ContentValues();
		values.put("meter_id", meterId);
		values.put("dt", dt);
		values.put("event_id", eventId);
		if (value != null)
			values.put("note", value);
		long retId = database.insertWithOnConflict("meterevent", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		if (retId != -1) {
			markFlags(dt, 1);		
		}
		return retId;
	}
	
	/**
	 * Returns null when the string does not match the format, so a caller that dereferences the
	 * result must catch the exception.
	 */
	private Calendar parseCalendar(String timeString) {
        Calendar result = null;
        try	{
            result = Calendar.getInstance();
            result.setTime(dateFormat.parse(timeString));
        } catch (ParseException e) {
        	e.printStackTrace();
        	result = null;
        }
        return result;
	}
	
	// Accumulates flags per day, keyed by the start of the day
	private void markFlags(long dt, int flags) {
		// The unit is fixed at DAYS, so the switch falls through every case and clears the hour,
		// minute and second; any time of a day therefore maps to that day's midnight.
		TimeUnit unit = TimeUnit.DAYS;
   		Calendar t = Calendar.getInstance();
   		t.setTimeInMillis(dt);
		switch (unit) {
		case DAYS:
			t.set(Calendar.HOUR_OF_DAY, 0);
			//noinspection fallthrough
		case HOURS:
			t.set(Calendar.MINUTE, 0);
			//noinspection fallthrough
		case MINUTES:
			t.set(Calendar.SECOND, 0);
		}
		t.set(Calendar.MILLISECOND, 0);
   		long dt2 = t.getTimeInMillis();
   		// ORs into any bits the day already has, with 0 as the default; flagsByTime must already
   		// exist, which onCommandResult ensures before any insert.
   		flagsByTime.put(dt2, flagsByTime.get(dt2, 0) | flags);
	}
	
    /**
     * True only when every bit of value is set: flags 6 with value 2 gives true, and with value 1
     * gives false.
     */
    private static boolean hasFlags(int flags, int value) {
 	   return (flags & value) == value;
    }
    
    /**
     * Returns 0 for a non-numeric, zero, negative or unparsable string; a null Calendar throws a
     * NullPointerException here, which is caught. Callers skip 0, so an all-zero entry such as
     * "000000000000" inserts nothing.
     */
    private long parseTimeMillis(String s) {
        long timeMillis = 0;
        try {
            if (Long.parseLong(s) > 0) {
                timeMillis = parseCalendar(s).getTimeInMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeMillis;
    }

	/**
	 * flags is a bit mask of query groups: 2 load profile, 4 day indications, 8 month indications,
	 * 32 current indications and 16 events, and several may be set at once. A flags value of
	 * exactly 1 makes the whole call do nothing.
	 */
	@Override
	public final void onCommandResult(int flags, int meterId, MeterCommand command) {
		// Widened to long for the flags query and row.
		final long meterId2 = meterId;
		if (flags != 1) {
			// A null command ends the batch.
			if (command == null) {
				// Each day's stored flags are read, ORed with the new bits and written back with
				// CONFLICT_REPLACE. If no successful result came in, the map is null and only the
				// cleanup and the message run.
				if (flagsByTime != null && flagsByTime.size() > 0) {
					for (int i = 0; i < flagsByTime.size(); i++) {
		   				long dt = flagsByTime.keyAt(i);
		   				Cursor c = DatabaseHelper.getInstance().getReadableDatabase()
		   					.rawQuery(String.format("select flags from %s where meter_id = %d and dt = %d",
	   						"flags", meterId2, dt), null);
		   				int oldFlags = 0;
		   				if (c.moveToFirst())
		   					oldFlags = c.getInt(0);
		   				c.close();
						oldFlags |= flagsByTime.get(dt);
						ContentValues flagValues = new ContentValues();
						flagValues.put("meter_id", meterId2);
						flagValues.put("dt", dt);
						flagValues.put("flags", oldFlags);
						DatabaseHelper.getInstance().getWritableDatabase().insertWithOnConflict("flags", null, flagValues, SQLiteDatabase.CONFLICT_REPLACE);
					}
				}
				// Cleared so that the next batch reopens the database and starts a new map.
				flagsByTime = null;
				database = null;
				// Commands finished execution
				if (this.handler2 != null)
					this.handler2.sendEmptyMessage(1001);
			} else if (command.result == 1) {
				// Results other than 1 are ignored, apart from the null end marker.
				if (flagsByTime == null) {
					database = DatabaseHelper.getInstance().getWritableDatabase();
					flagsByTime = new LongSparseArray<>();
				} 
				if (MeterCommandParser.hasFlags(flags, 2)) {
					// Load profile group: the first-param and second-param queries supply rp and
					// rm, and the zero-param query writes the rows.
					if (command.matchesMask(MeterCommands.createFirstParamQuery(-1))) {
						this.rpValues = command.message.split(",");
					} else if (command.matchesMask(MeterCommands.createSecondParamQuery(-1))) {
						this.rmValues = command.message.split(",");
					} else if (command.matchesMask(MeterCommands.createZeroParamQuery(-1))) {
						String[] parts = command.message.split(",");
						// The value count must be a nonzero multiple of 24; for example, 48 values
						// give half-hour intervals.
						boolean modulationOk = parts.length > 0 & parts.length % 24 == 0;
						if (!modulationOk) {
							Log.v("MeterCommandParser", "Load profile 24 modulation error.");
						} else {
							if (this.divisor == 0)
								this.divisor = !parts[0].startsWith(".", 1) && !parts[0].startsWith(".", 2) ? 1000 : 1;
							try {
								DateTime t = DateTime.now(TimeZone.getDefault()).getStartOfDay();
								// Start of today minus data[3]+1 days. With data[3] 0 and 24
								// values, dt starts at yesterday's midnight, and since step is
								// added before each insert, the rows fall at 01:00 through the
								// following midnight.
								long dt = t.minusDays(command.data[3] + 1).getMilliseconds(TimeZone.getDefault());
								
								// 24/n hours in minutes, truncated, then in milliseconds: 24
								// values give 60 min, or 3,600,000; 96 values give 15 min, or
								// 900,000.
								long step = (long) (24.0 / parts.length * 60.0) * 60000L;
								for (int i = 0; i < parts.length; i++) {
									dt += step;
									// With rmValues present, rpValues is indexed as well and all
									// three columns are written with flags 7. A missing or short
									// array throws; the catch below logs it, and rows already
									// inserted stay.
									if (this.rmValues != null)
										MeterCommandParser.this.insertLoad(meterId, dt, (Float.parseFloat(parts[i]) / this.divisor), 
												Float.parseFloat(this.rpValues[i]) / this.divisor, Float.parseFloat(this.rmValues[i]) / this.divisor,
												7);
									else
										MeterCommandParser.this.insertLoad(meterId, dt, (Float.parseFloat(parts[i]) / this.divisor), 0.0F, 0.0F, 1);
								}
							} catch (Exception e) {
								Log.e("MeterCommandParser", "Load profile parsing error", e);									
							}
						}
						// Cleared even after an error, so the next profile does not reuse these
						// values or this scale.
						this.rpValues = this.rmValues = null;
						this.divisor = 0;
					}
				}
				if (MeterCommandParser.hasFlags(flags, 4)) {
					// Day indication group: the load and max demand queries supply rp and rm, and
					// the cover query writes the row.
					if (command.matchesMask(MeterCommands.createLoadQuery(-1))) {
						this.rpValues = command.message.split(",");
					} else if (command.matchesMask(MeterCommands.createMaxDemandQuery(-1))) {
						this.rmValues = command.message.split(",");
					} else if (command.matchesMask(MeterCommands.createCoverQuery(-1))) {
						String[] parts = command.message.split(",");
						// Exactly five values are needed, filling a0..a4.
						boolean modulationOk = parts.length == 5;
						if (!modulationOk) {
							Log.v("MeterCommandParser", "Active power day modulation error.");
						} else {
							try {
								// The row is dated at midnight today minus data[3] days and stored
								// as indType 1.
								long dt = DateTime.now(TimeZone.getDefault()).truncate(DateTime.Unit.DAY).minusDays(command.data[3]).getMilliseconds(TimeZone.getDefault());
								if (this.rmValues != null)
									this.insertIndicationFull(meterId, dt, 1, Float.parseFloat(parts[0]),  Float.parseFloat(parts[1]),  Float.parseFloat(parts[2]),
											Float.parseFloat(parts[3]), Float.parseFloat(parts[4]),
											Float.parseFloat(this.rpValues[0]), Float.parseFloat(this.rpValues[1]), Float.parseFloat(this.rpValues[2]),
											Float.parseFloat(this.rpValues[3]), Float.parseFloat(this.rpValues[4]),
											Float.parseFloat(this.rmValues[0]), Float.parseFloat(this.rmValues[1]), Float.parseFloat(this.rmValues[2]),
											Float.parseFloat(this.rmValues[3]), Float.parseFloat(this.rmValues[4]),
											7);
								else
									this.insertIndication(meterId, dt, 1, Float.parseFloat(parts[0]),  Float.parseFloat(parts[1]),  Float.parseFloat(parts[2]),
											Float.parseFloat(parts[3]), Float.parseFloat(parts[4]));
							} catch (Exception e){
								Log.e("MeterCommandParser", "Active power day parsing error", e);
							}
						}
						this.rpValues = this.rmValues = null;
					}
				}			
				// A current query (data[3] 255) is no month query.
				if (MeterCommandParser.hasFlags(flags, 8) && command.data[3] != 255) {
					// Month indication group: the secondary and tertiary queries supply rp and rm,
					// and the primary query writes the row.
					if (command.matchesMask(MeterCommands.createSecondaryQueryFor(-1))) {
						this.rpValues = command.message.split(",");
					} else if (command.matchesMask(MeterCommands.createTertiaryQueryFor(-1))) {
						this.rmValues = command.message.split(",");
					} else if (command.matchesMask(MeterCommands.createPrimaryQueryFor(-1))){
						String[] parts = command.message.split(",");
						boolean modulationOk = parts.length == 5;
						if (!modulationOk) {
							Log.v("MeterCommandParser", "Active power month modulation error.");
						} else {
							try {
								DateTime today = DateTime.now(TimeZone.getDefault()).getStartOfMonth();
								int month = command.data[3];
								// The first day of the current month minus data[3] months; for
								// example, 2 gives the first day of the month two back. The row is
								// stored as indType 2.
								long dtm = today.minus(0, month, 0, 0, 0, 0, 0, DateTime.DayOverflow.FirstDay).getMilliseconds(TimeZone.getDefault());
								if (this.rmValues != null)
									insertIndicationFull(meterId, dtm, 2, Float.parseFloat(parts[0]),  Float.parseFloat(parts[1]),  Float.parseFloat(parts[2]),
											Float.parseFloat(parts[3]), Float.parseFloat(parts[4]),
											Float.parseFloat(this.rpValues[0]), Float.parseFloat(this.rpValues[1]), Float.parseFloat(this.rpValues[2]),
											Float.parseFloat(this.rpValues[3]), Float.parseFloat(this.rpValues[4]),
											Float.parseFloat(this.rmValues[0]), Float.parseFloat(this.rmValues[1]), Float.parseFloat(this.rmValues[2]),
											Float.parseFloat(this.rmValues[3]), Float.parseFloat(this.rmValues[4]),
											7);
								else
									insertIndication(meterId, dtm, 2, Float.parseFloat(parts[0]),  Float.parseFloat(parts[1]),  Float.parseFloat(parts[2]),
											Float.parseFloat(parts[3]), Float.parseFloat(parts[4]));
							} catch (Exception e) {
								Log.e("MeterCommandParser", "Active power month parsing error", e);
							}
						}
						this.rpValues = this.rmValues = null;
					}
				}
				
				if (MeterCommandParser.hasFlags(flags, 32)) 
				{
					// Current indication group: these queries take no parameter, and the row uses
					// command.timestamp with indType 0.
					if (command.matchesMask(MeterCommands.createTertiaryQuery())) {
						this.rmValues = command.message.split(",");
					} else if (command.matchesMask(MeterCommands.createSecondaryQuery())) {
						this.rpValues = command.message.split(",");
					} else if (command.matchesMask(MeterCommands.createPrimaryQuery())){
						String[] parts = command.message.split(",");
						boolean modulationOk = parts.length == 5; 
						if (!modulationOk) {
							Log.v("MeterCommandParser", "Active power current modulation error.");
						} else {
							try {
								if (this.rmValues != null)
									this.insertIndicationFull(meterId, command.timestamp, 0, Float.parseFloat(parts[0]),  Float.parseFloat(parts[1]),  Float.parseFloat(parts[2]),
											Float.parseFloat(parts[3]), Float.parseFloat(parts[4]),
											Float.parseFloat(this.rpValues[0]), Float.parseFloat(this.rpValues[1]), Float.parseFloat(this.rpValues[2]),
											Float.parseFloat(this.rpValues[3]), Float.parseFloat(this.rpValues[4]),
											Float.parseFloat(this.rmValues[0]), Float.parseFloat(this.rmValues[1]), Float.parseFloat(this.rmValues[2]),
											Float.parseFloat(this.rmValues[3]), Float.parseFloat(this.rmValues[4]),
											7);
								else
									insertIndication(meterId, command.timestamp, 0, Float.parseFloat(parts[0]),  Float.parseFloat(parts[1]),  Float.parseFloat(parts[2]),
											Float.parseFloat(parts[3]), Float.parseFloat(parts[4]));
							} catch (Exception e) {
								Log.e("MeterCommandParser", "Active power current parsing error", e);							
							}
						}
						this.rpValues = this.rmValues = null;
					}
				}
				
				// Events use matchesCommand instead of matchesMask. Each comma-separated entry is
				// a twelve-digit timestamp, and entries that parse to 0 are skipped.
				if (MeterCommandParser.hasFlags(flags, 16)) {
					if (command.matchesCommand(MeterCommands.createPowerFailCommand(-1))) {
						String[] parts = command.message.split(",");
						// Entries alternate: even indexes are stored as event 1 and odd indexes as
						// event 15.
						for (int i = 0; i < parts.length; i++) {
							long dt = this.parseTimeMillis(parts[i]);
							if (dt != 0)
								this.insertMeterEvent(meterId, dt, i % 2 == 0 ? 1 : 15, null);
						}
					} else if (command.matchesCommand(MeterCommands.createWriteParamsCommand(-1))) {
						String[] parts = command.message.split(",");
						for (int i = 0; i < parts.length; i++) {
							long dt = this.parseTimeMillis(parts[i]);
							if (dt != 0)
								this.insertMeterEvent(meterId, dt, 2, null);
						}
					} else if (command.matchesCommand(MeterCommands.createWriteDateTimeCommand(-1))) {
						String[] parts = command.message.split(",");
						// Entries come in pairs: the first is the event time, and the second is
						// formatted into the note. With an odd count, parts.length / 2 drops the
						// last entry.
						for (int i = 0; i < parts.length / 2; i++) {
							long dt = this.parseTimeMillis(parts[i * 2]);
							if (dt != 0)
								this.insertMeterEvent(meterId, dt, 3, DateFormatter.formatDateTime(parseTimeMillis(parts[i * 2 + 1])));								
						}
					} else if (command.matchesCommand(MeterCommands.createMeterRestartCommand())) {
						String[] parts = command.message.split(",");
						for (int i = 0; i < parts.length; i++) {
							long dt = this.parseTimeMillis(parts[i]);
							if (dt != 0)
								this.insertMeterEvent(meterId, dt, 4, null);
						}
					} else if (command.matchesCommand(MeterCommands.createLoadProfileClearCommand())) {
						String[] parts = command.message.split(",");
						for (int i = 0; i < parts.length; i++) {
							long dt = this.parseTimeMillis(parts[i]);
							if (dt != 0)
								this.insertMeterEvent(meterId, dt, 5, null);
						}
					} else if (command.matchesCommand(MeterCommands.createMaxDemandClearCommand())) {
						String[] parts = command.message.split(",");
						for (int i = 0; i < parts.length; i++) {
							long dt = this.parseTimeMillis(parts[i]);
							if (dt != 0)
								this.insertMeterEvent(meterId, dt, 6, null);
						}
					} else if (command.matchesCommand(MeterCommands.createCoverRemoveCommand(-1))) {
						String[] parts = command.message.split(",");
						// Even indexes are stored as event 7 and odd indexes as event 8.
						for (int i = 0; i < parts.length; i++) {
							long dt = this.parseTimeMillis(parts[i]);
							if (dt != 0)
								this.insertMeterEvent(meterId, dt, i % 2 == 0 ? 7 : 8, null);
						}
					}
				}
				// Every successful result drops its payload after parsing, whether or not any
				// group matched it.
				command.rawData = null;
				command.description = null;
				command.extra = null;
				command.message = null;
			}
		}
	}
	
}
