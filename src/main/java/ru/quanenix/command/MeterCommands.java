/*
 * Builds four-integer command codes and preset event MeterCommand objects for meter addresses.
 * Query methods return a fresh array on each call, with either 255 or the caller's address in the
 * last slot. Event methods wrap such codes with a name and a localized description read through
 * the static context, so that context has to be assigned before any event method runs.
 */
package ru.quanenix.command;

import android.content.Context;

public final class MeterCommands {
  /**
   * Every event factory calls getString on this; while it is null those calls throw
   * NullPointerException, but the plain query arrays still work.
   */
  public static Context context;

  public static int[] createPrimaryQuery() {
    return new int[] {
        15, 8, 128, 255
    };
  }

  /**
   * Same code as createPrimaryQuery except for the last slot, e.g. address 5 gives {15, 8, 128,
   * 5}.
   */
  public static int[] createPrimaryQueryFor(int address) {
    return new int[] {
        15, 8, 128, address
    };
  }

  public static int[] createSecondaryQuery() {
    return new int[] {
        3, 8, 128, 255
    };
  }

  public static int[] createSecondaryQueryFor(int address) {
    return new int[] {
        3, 8, 128, address
    };
  }

  public static int[] createTertiaryQuery() {
    return new int[] {
        4, 8, 128, 255
    };
  }

  public static int[] createTertiaryQueryFor(int address) {
    return new int[] {
        4, 8, 128, address
    };
  }

  public static MeterCommand createMeterRestartCommand() {
    // Fixed code with no address part; type 15 is shared by every event command built here.
    return new MeterCommand(new int[] {99, 98, 4, 1}, "eventMeterRestart", context.getString(MeterStrings.command_event_meter_restart), 15);
  }

  public static int[] createCoverQuery(int address) {
    return new int[] {15, 128, 128, address};
  }

  public static MeterCommand createLoadProfileClearCommand() {
    return new MeterCommand(new int[] {99, 98, 5, 1}, "eventLoadProfileClear", context.getString(MeterStrings.command_event_load_profile_clear), 15);
  }

  public static int[] createLoadQuery(int address) {
    return new int[] {3, 128, 128, address};
  }

  public static MeterCommand createMaxDemandClearCommand() {
    return new MeterCommand(new int[] {99, 98, 6, 1}, "eventMaxDemandClear", context.getString(MeterStrings.command_event_max_demand_clear), 15);
  }

  public static int[] createMaxDemandQuery(int address) {
    return new int[] {4, 128, 128, address};
  }

  public static int[] createZeroParamQuery(int address) {
    return new int[] {99, 1, 0, address};
  }

  public static int[] createFirstParamQuery(int address) {
    return new int[] {99, 1, 1, address};
  }

  public static int[] createSecondParamQuery(int address) {
    return new int[] {99, 1, 2, address};
  }

  public static MeterCommand createPowerFailCommand(int address) {
    // The address fills three places: the last code slot, the name suffix and the argument of the
    // localized pattern, so address 3 yields name eventPowerFail3 and a description formatted with
    // 3.
    return new MeterCommand(new int[] {99, 97, 1, address}, String.format("eventPowerFail%d", new Object[] {address}), String.format(context.getString(MeterStrings.command_event_power_fail), new Object[] {address}), 15);
  }

  public static MeterCommand createWriteParamsCommand(int address) {
    return new MeterCommand(new int[] {99, 98, 1, address}, String.format("eventWriteParams%d", new Object[] {address}), String.format(context.getString(MeterStrings.command_event_write_parameters), new Object[] {address}), 15);
  }

  public static MeterCommand createWriteDateTimeCommand(int address) {
    return new MeterCommand(new int[] {99, 98, 2, address}, String.format("eventWriteDateTime%d", new Object[] {address}), String.format(context.getString(MeterStrings.command_event_write_date_time), new Object[] {address}), 15);
  }

  public static int[] createCoverAddress(int address) {
    return new int[] {99, 98, 7, address};
  }

  /**
   * Takes its code from createCoverAddress, so the two keep the same code if it changes.
   */
  public static MeterCommand createCoverRemoveCommand(int address) {
    return new MeterCommand(createCoverAddress(address), String.format("eventCoverRemove%d", new Object[] {address}), String.format(context.getString(MeterStrings.command_event_cover_remove), new Object[] {address}), 15);
  }
}
