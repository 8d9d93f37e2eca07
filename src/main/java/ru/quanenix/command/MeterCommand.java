package ru.quanenix.command;

import android.util.Log;

import java.text.SimpleDateFormat;

public final class MeterCommand {
  public final int[] data = new int[4];
  public String description;

  public String extra;

  public String message;
  public String name;
  public String rawData;

  public int result = 0;
  public long timestamp;

  int bufferSize;
  final SimpleDateFormat dateFormat = new SimpleDateFormat("yymmdd");

  int expectedMode;
  int index;
  boolean ready;
  MeterRequest request;
  int retryCount;
  final SimpleDateFormat timeFormat = new SimpleDateFormat("hhmmss");

  int type;

  public MeterCommand(int[] data, String name2, String description2, int type2) {
    timestamp = 0;
    System.arraycopy(data, 0, this.data, 0, 4);
    name = name2;
    description = description2;
    extra = null;
    type = type2;
    expectedMode = 1;
    if (((expectedMode != 4 ? 1 : 0) & (expectedMode != 1 ? 1 : 0)
        & (expectedMode != 2 ? 1 : 0)) != 0) {
      Log.v("electricmeter.Command", String.format("Wrong command mode %d: %s",
          new Object[] { Integer.valueOf(expectedMode), name }));
    }
    bufferSize = 16;
    retryCount = 3;
    ready = false;
  }

  public final int parseResponse(String response) {
    int result2;
    if (response == null || response.length() == 0) {
      result2 = 0;
    } else {
      timestamp = System.currentTimeMillis();
      if ('F' == response.charAt(0)) {
        result2 = 2;
      } else if ('\u0006' != response.charAt(0)
          || (expectedMode != 2 && expectedMode != 4)) {
        if (!response.contains(dataAsHex())
            || expectedMode != 1) {
          int code = 0;
          try {
            code = Integer.parseInt(
                response.substring(response.indexOf("(") + 1,
                    response.lastIndexOf(")")));
          } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            Log.d("electricmeter.Command", e.getMessage(), e);
          }
          message = String.format("ERROR-%d", new Object[] { Integer.valueOf(code) });
          int result3 = -code;
          result = result3;
          return result3;
        }
        message = response.substring(response.indexOf("(") + 1,
            response.length() - 3);
        result2 = 1;
      } else {
        result2 = 1;
      }
    }
    result = result2;
    return result2;
  }

  public final String dataAsHex() {
    return String.format("%02X%02X%02X%02X", new Object[] {
        Integer.valueOf(this.data[0]), Integer.valueOf(this.data[1]),
        Integer.valueOf(this.data[2]), Integer.valueOf(this.data[3])
    });
  }

  public final boolean matchesCommand(MeterCommand other) {
    return matchesMask(other.data);
  }

  // A mask value of -1 matches any value at that position
  public final boolean matchesMask(int[] mask) {
    return (mask[0] == -1 || mask[0] == this.data[0])
        && (mask[1] == -1 || mask[1] == this.data[1])
        && (mask[2] == -1 || mask[2] == this.data[2])
        && (mask[3] == -1 || mask[3] == this.data[3]);
  }

  @Override
  public final String toString() {
    return String.format(
        "'%s' (%s): %02X %02X %02X %02X",
        new Object[] {
            name,
            expectedMode == 1 ? "R" : expectedMode == 2 ? "W" : expectedMode == 4
                ? "E" : "?", Integer.valueOf(this.data[0]),
            Integer.valueOf(this.data[1]), Integer.valueOf(this.data[2]),
            Integer.valueOf(this.data[3])
        }
    );
  }
}
