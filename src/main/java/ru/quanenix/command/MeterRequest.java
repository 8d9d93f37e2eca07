package ru.quanenix.command;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.quanenix.usb.UsbSerialDriver;

/**
 * One session with a meter through the USB serial driver, in IEC 61107 mode C: sign-on,
 * identification, option select, P1 password, one R1 read per command, B0 break. It runs on its
 * own thread and reports to the handler: 100 start (arg1 commands), 103 log line, 104 error (arg1
 * status, obj the command or null), 105 progress (arg1 done, arg2 total), 111 command read (obj the
 * command), 110 end (arg1 the mode, obj this request).
 */
public final class MeterRequest extends Thread {
  // status values; 0 while running or when interrupted
  private static final int OK = 1;
  private static final int NO_DRIVER = -1;
  private static final int PORT_INIT = -2;
  private static final int TIMEOUT = -3;
  private static final int PASSWORD = -4;
  private static final int READ_FAILED = -5;
  private static final int WRITE_FAILED = -6;
  private static final int WRONG_BCC = -7;
  private static final int NOT_PROTOCOL = -8;
  private static final int NOT_SUPPORTED = -9;
  /** The meter's error answer (n) to one command is reported as METER_ERROR - n. */
  private static final int METER_ERROR = -100;

  /** How far back days, months and load days are read when nothing newer is stored. */
  private static final int DAY_DEPTH = 14;
  private static final int MONTH_DEPTH = 12;
  private static final int LOAD_DEPTH = 7;
  /** Time for one whole answer, and for one driver call. */
  private static final long ANSWER_TIMEOUT = 1500;
  private static final int IO_TIMEOUT = 100;
  private static final String FACTORY_PASSWORD = "00000000";

  private static final char SOH = 1;
  private static final char STX = 2;
  private static final char ETX = 3;
  private static final char ACK = 6;
  private static final char NAK = 0x15;

  public int status;
  public int mode;
  public String version;
  public String password;
  public int meterType;
  public String address;
  public long lastIndication;
  public long lastEvent;
  public long lastLoad;
  public ResultListener activity;

  private final Context context;
  private final Handler handler;
  private final UsbSerialDriver driver;
  private final Map<String, String> parameters = new HashMap<String, String>();

  public MeterRequest(Context context, Handler handler, UsbSerialDriver driver, int phases) {
    super("MeterRequest");
    this.context = context;
    this.handler = handler;
    this.driver = driver;
  }

  /** Keeps the mode, lets the activity fill address, password and the last stored dates, starts. */
  public void execute(int mode) {
    this.mode = mode;
    if (activity != null) {
      activity.onResult(this);
    }
    start();
  }

  /** The message read for the named command, or null. */
  public String getParameter(String name) {
    return parameters.get(name);
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public static String errorText(Context context, int status) {
    int id;
    switch (status) {
    case OK: id = MeterStrings.ERROR_OK; break;
    case NO_DRIVER: id = MeterStrings.ERROR_PORT_NOT_AVAIL; break;
    case PORT_INIT: id = MeterStrings.ERROR_PORT_INIT; break;
    case TIMEOUT: id = MeterStrings.ERROR_TIMEOUT; break;
    case PASSWORD: id = MeterStrings.ERROR_PASSWORD; break;
    case READ_FAILED: id = MeterStrings.ERROR_READ; break;
    case WRITE_FAILED: id = MeterStrings.ERROR_WRITE; break;
    case WRONG_BCC: id = MeterStrings.ERROR_CRC; break;
    case NOT_PROTOCOL: id = MeterStrings.ERROR_CODE_PAGE; break;
    case NOT_SUPPORTED: id = MeterStrings.ERROR_NOT_SUPPORTED; break;
    case METER_ERROR - 1: id = MeterStrings.ERROR1; break;
    case METER_ERROR - 2: id = MeterStrings.ERROR2; break;
    case METER_ERROR - 3: id = MeterStrings.ERROR3; break;
    case METER_ERROR - 4: id = MeterStrings.ERROR4; break;
    case METER_ERROR - 5: id = MeterStrings.ERROR5; break;
    default: id = MeterStrings.NONE;
    }
    return context.getString(id);
  }

  @Override
  public void run() {
    List<MeterCommand> commands = createCommands();
    send(100, commands.size(), 0, null);
    MeterCommand command = null;
    boolean signedOn = false;
    try {
      if (driver == null) {
        throw new Failure(NO_DRIVER);
      }
      log(MeterStrings.METER_LOG_CONNECT, address != null ? address : "");
      try {
        driver.open();
      } catch (IOException e) {
        throw new Failure(PORT_INIT);
      }
      setBaudRate(300);
      write("/?" + (address != null ? address : "") + "!\r\n");
      // "/XXXZ<ident>\r\n": manufacturer, baud character, identification
      String ident = read(true);
      signedOn = true;
      int baud = ident.length() > 7 && ident.charAt(0) == '/'
          ? "0123456".indexOf(ident.charAt(4)) : -1;
      if (baud < 0) {
        throw new Failure(NOT_PROTOCOL);
      }
      version = ident.substring(5, ident.length() - 2);
      log(MeterStrings.METER_LOG_IDENT, version);
      String type = version.replace(" ", "").toUpperCase(Locale.ROOT);
      meterType = type.startsWith("NEVAMT3") ? 8 : type.startsWith("NEVAMT1") ? 1 : 0;
      if (meterType == 0) {
        throw new Failure(NOT_SUPPORTED);
      }
      // programming mode at the baud Z names, which the meter opens with P0
      write(ACK + "0" + ident.charAt(4) + "1\r\n");
      setBaudRate(300 << baud);
      if (!read(false).startsWith(SOH + "P0" + STX)) {
        throw new Failure(NOT_PROTOCOL);
      }
      if (password == null || password.length() == 0) {
        password = FACTORY_PASSWORD;
      }
      write(frame("P1", "(" + password + ")"));
      String answer = read(false);
      if (answer.charAt(0) == NAK) {
        log(MeterStrings.METER_LOG_PSW_ERROR);
        throw new Failure(PASSWORD);
      }
      if (answer.charAt(0) != ACK) {
        throw new Failure(NOT_PROTOCOL);
      }
      for (int i = 0; i < commands.size(); i++) {
        if (isInterrupted()) {
          throw new InterruptedException();
        }
        command = commands.get(i);
        // reactive queries serve three-phase meters only
        if ((command.type & meterType) != 0) {
          log(MeterStrings.METER_LOG_EXEC, command.description);
          write(frame("R1", command.dataAsHex() + "()"));
          answer = read(false);
          if (answer.charAt(0) == NAK) {
            throw new Failure(WRONG_BCC);
          }
          // STX code(values) ETX BCC, or STX (n) ETX BCC for an error
          if (answer.charAt(0) != STX || answer.indexOf('(') < 0
              || answer.charAt(answer.length() - 3) != ')') {
            throw new Failure(NOT_PROTOCOL);
          }
          command.rawData = answer;
          command.ready = true;
          if (command.parseResponse(answer) == 1) {
            parameters.put(command.name, command.message);
            log(MeterStrings.METER_LOG_READ, command.description, command.message);
            send(111, 0, 0, command);
          } else {
            send(104, METER_ERROR + command.result, 0, command);
          }
        }
        send(105, i + 1, commands.size(), null);
      }
      status = OK;
    } catch (Failure failure) {
      status = failure.status;
      send(104, status, 0, command);
    } catch (InterruptedException e) {
      status = 0;
    } finally {
      if (signedOn) {
        try {
          write(frame("B0", null));
        } catch (Failure ignored) {
          // the port is closed anyway
        }
      }
      if (driver != null) {
        try {
          driver.close();
        } catch (IOException ignored) {
          // nothing more to do with the port
        }
      }
      send(110, mode, 0, this);
    }
  }

  /**
   * Check (1): address, serial number, software version. Refresh bits, companions before the main
   * query of each index, oldest index first: 32 current, 4 days, 8 months, 2 load, 16 events.
   */
  private List<MeterCommand> createCommands() {
    List<MeterCommand> list = new ArrayList<MeterCommand>();
    if ((mode & 1) != 0) {
      add(list, new int[] {0, 0, 0, 255}, "address", MeterStrings.command_address, 15);
      add(list, new int[] {96, 1, 0, 255}, "serialNumber", MeterStrings.command_serial_number, 15);
      add(list, new int[] {0, 2, 0, 255}, "version", MeterStrings.command_version, 15);
    }
    if ((mode & 32) != 0) {
      add(list, MeterCommands.createTertiaryQuery(), "reactiveMinusTotal",
          MeterStrings.command_reactive_mnus_power_total, 8);
      add(list, MeterCommands.createSecondaryQuery(), "reactivePlusTotal",
          MeterStrings.command_reactive_plus_power_total, 8);
      add(list, MeterCommands.createPrimaryQuery(), "activeTotal",
          MeterStrings.command_active_power_total, 15);
    }
    if ((mode & 4) != 0) {
      for (int d = unread(Calendar.DAY_OF_MONTH, lastIndication, DAY_DEPTH) - 1; d >= 0; d--) {
        add(list, MeterCommands.createLoadQuery(d), "reactivePlusDay" + d,
            MeterStrings.command_reactive_plus_power_day, 8);
        add(list, MeterCommands.createMaxDemandQuery(d), "reactiveMinusDay" + d,
            MeterStrings.command_reactive_mnus_power_day, 8);
        add(list, MeterCommands.createCoverQuery(d), "activeDay" + d,
            MeterStrings.command_active_power_day, 15);
      }
    }
    if ((mode & 8) != 0) {
      for (int m = unread(Calendar.MONTH, lastEvent, MONTH_DEPTH) - 1; m >= 0; m--) {
        add(list, MeterCommands.createSecondaryQueryFor(m), "reactivePlusMonth" + m,
            MeterStrings.command_reactive_plus_power_month, 8);
        add(list, MeterCommands.createTertiaryQueryFor(m), "reactiveMinusMonth" + m,
            MeterStrings.command_reactive_mnus_power_month, 8);
        add(list, MeterCommands.createPrimaryQueryFor(m), "activeMonth" + m,
            MeterStrings.command_active_power_month, 15);
      }
    }
    if ((mode & 2) != 0) {
      // the profile of index d ends at the start of today minus d days
      for (int d = unread(Calendar.DAY_OF_MONTH, lastLoad, LOAD_DEPTH) - 1; d >= 0; d--) {
        add(list, MeterCommands.createFirstParamQuery(d), "loadReactivePlus" + d,
            MeterStrings.command_load_reactive_plus_power, 8);
        add(list, MeterCommands.createSecondParamQuery(d), "loadReactiveMinus" + d,
            MeterStrings.command_load_reactive_mnus_power, 8);
        add(list, MeterCommands.createZeroParamQuery(d), "loadActive" + d,
            MeterStrings.command_load_active_power, 15);
      }
    }
    if ((mode & 16) != 0) {
      list.add(MeterCommands.createPowerFailCommand(1));
      list.add(MeterCommands.createWriteParamsCommand(1));
      list.add(MeterCommands.createWriteDateTimeCommand(1));
      list.add(MeterCommands.createMeterRestartCommand());
      list.add(MeterCommands.createLoadProfileClearCommand());
      list.add(MeterCommands.createMaxDemandClearCommand());
      list.add(MeterCommands.createCoverRemoveCommand(1));
    }
    for (int i = 0; i < list.size(); i++) {
      list.get(i).request = this;
      list.get(i).index = i;
    }
    return list;
  }

  private void add(List<MeterCommand> list, int[] data, String name, int description, int type) {
    list.add(new MeterCommand(data, name, context.getString(description), type));
  }

  /**
   * How many indexes 0, 1, ... are newer than last, at most depth: index n stands for the start of
   * this day (or month) minus n days (or months).
   */
  private static int unread(int field, long last, int depth) {
    Calendar time = Calendar.getInstance();
    if (field == Calendar.MONTH) {
      time.set(Calendar.DAY_OF_MONTH, 1);
    }
    time.set(Calendar.HOUR_OF_DAY, 0);
    time.set(Calendar.MINUTE, 0);
    time.set(Calendar.SECOND, 0);
    time.set(Calendar.MILLISECOND, 0);
    int n = 0;
    while (n < depth && time.getTimeInMillis() > last) {
      n++;
      time.add(field, -1);
    }
    return n;
  }

  /** SOH command [STX data] ETX BCC */
  private static String frame(String command, String data) {
    String body = command + (data != null ? STX + data : "") + ETX;
    return SOH + body + bcc(body, 0, body.length());
  }

  /** XOR of the characters from (after SOH or STX) up to (ETX included). */
  private static char bcc(String s, int from, int to) {
    int bcc = 0;
    for (int i = from; i < to; i++) {
      bcc ^= s.charAt(i);
    }
    return (char) bcc;
  }

  /** 7 data bits, even parity, 1 stop bit, as IEC 61107 has it. */
  private void setBaudRate(int baudRate) throws Failure {
    try {
      driver.setParameters(baudRate, UsbSerialDriver.DATABITS_7, UsbSerialDriver.STOPBITS_1,
          UsbSerialDriver.PARITY_EVEN);
    } catch (IOException e) {
      throw new Failure(PORT_INIT);
    }
  }

  private void write(String s) throws Failure {
    byte[] bytes = s.getBytes(StandardCharsets.US_ASCII);
    try {
      if (driver.write(bytes, IO_TIMEOUT) < bytes.length) {
        throw new Failure(WRITE_FAILED);
      }
    } catch (IOException e) {
      throw new Failure(WRITE_FAILED);
    }
  }

  /**
   * One answer within ANSWER_TIMEOUT: a line up to CR LF, or else a single ACK or NAK or a frame up
   * to its ETX and BCC, whose BCC is checked.
   */
  private String read(boolean line) throws Failure, InterruptedException {
    StringBuilder answer = new StringBuilder();
    byte[] buffer = new byte[256];
    long deadline = System.currentTimeMillis() + ANSWER_TIMEOUT;
    while (true) {
      int n;
      try {
        n = driver.read(buffer, IO_TIMEOUT);
      } catch (IOException e) {
        throw new Failure(READ_FAILED);
      }
      for (int i = 0; i < n; i++) {
        answer.append((char) (buffer[i] & 0x7F));
      }
      if (line) {
        int end = answer.indexOf("\r\n");
        if (end >= 0) {
          return answer.substring(0, end + 2);
        }
      } else if (answer.length() > 0) {
        char first = answer.charAt(0);
        if (first == ACK || first == NAK) {
          return String.valueOf(first);
        }
        int etx = answer.indexOf(String.valueOf(ETX));
        if (etx >= 0 && answer.length() > etx + 1) {
          if (first != SOH && first != STX) {
            throw new Failure(NOT_PROTOCOL);
          }
          if (bcc(answer.toString(), 1, etx + 1) != answer.charAt(etx + 1)) {
            throw new Failure(WRONG_BCC);
          }
          return answer.substring(0, etx + 2);
        }
      }
      if (System.currentTimeMillis() >= deadline) {
        throw new Failure(TIMEOUT);
      }
      if (n <= 0) {
        Thread.sleep(10);
      }
    }
  }

  private void log(int text, Object... args) {
    send(103, 0, 0, String.format(context.getString(text), args));
  }

  private void send(int what, int arg1, int arg2, Object obj) {
    handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
  }

  /** Ends the session with a status. */
  private static final class Failure extends Exception {
    final int status;

    Failure(int status) {
      this.status = status;
    }
  }
}
