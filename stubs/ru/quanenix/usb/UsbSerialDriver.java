// Stand-in for the driver of the usb-serial library (held nowhere) and, at the same time, for the
// NEVA MT meter at the other end of the cable. What is written to the port, the meter takes as
// IEC 61107 mode C requests; what it answers, read() gives back. Its identification, address,
// password, USB ids and registers come from a data file: stubs/meter.properties, or the file the
// system property meter.data names.
package ru.quanenix.usb;

import android.hardware.usb.UsbDevice;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class UsbSerialDriver {
  public static final int DATABITS_7 = 7;
  public static final int STOPBITS_1 = 1;
  public static final int PARITY_EVEN = 2;

  private static final char SOH = 1;
  private static final char STX = 2;
  private static final char ETX = 3;
  private static final char ACK = 6;
  private static final char NAK = 0x15;

  // the meter's states
  private static final int IDLE = 0;
  private static final int IDENTIFIED = 1;
  private static final int PASSWORD = 2;
  private static final int SESSION = 3;

  private final UsbDevice device;
  private final Properties data;
  private final StringBuilder received = new StringBuilder();
  private final StringBuilder answers = new StringBuilder();
  private boolean opened;
  private int state;

  UsbSerialDriver(UsbDevice device, Properties data) {
    this.device = device;
    this.data = data;
  }

  static Properties loadData() throws IOException {
    Properties data = new Properties();
    InputStream in = new FileInputStream(System.getProperty("meter.data", "stubs/meter.properties"));
    try {
      data.load(in);
    } finally {
      in.close();
    }
    return data;
  }

  public synchronized void open() throws IOException {
    opened = true;
    state = IDLE;
    received.setLength(0);
    answers.setLength(0);
  }

  public synchronized void close() throws IOException {
    opened = false;
  }

  public synchronized void setParameters(int baudRate, int dataBits, int stopBits, int parity)
      throws IOException {
    checkOpened();
  }

  /** Hands the bytes to the meter, which answers each whole request it finds. */
  public synchronized int write(byte[] src, int timeoutMillis) throws IOException {
    checkOpened();
    received.append(new String(src, StandardCharsets.US_ASCII));
    while (received.length() > 0) {
      char first = received.charAt(0);
      int end;
      if (first == '/' || first == ACK) {
        end = received.indexOf("\r\n") + 2;
      } else if (first == SOH) {
        int etx = received.indexOf(String.valueOf(ETX));
        end = etx >= 0 && received.length() > etx + 1 ? etx + 2 : 1;
      } else {
        received.deleteCharAt(0);
        continue;
      }
      if (end < 2) {
        break;
      }
      String request = received.substring(0, end);
      received.delete(0, end);
      take(request);
    }
    return src.length;
  }

  /** Gives back what the meter has answered so far, 0 bytes when nothing is waiting. */
  public synchronized int read(byte[] dest, int timeoutMillis) throws IOException {
    checkOpened();
    int n = Math.min(dest.length, answers.length());
    for (int i = 0; i < n; i++) {
      dest[i] = (byte) answers.charAt(i);
    }
    answers.delete(0, n);
    return n;
  }

  @Override
  public String toString() {
    return "UsbSerialDriver (meter stand-in) on " + device.getDeviceName();
  }

  private void checkOpened() throws IOException {
    if (!opened) {
      throw new IOException("Port not open");
    }
  }

  private void take(String request) {
    String identification = data.getProperty("identification");
    if (request.charAt(0) == '/') {
      // sign-on "/?" [address] "!": only with no address or its own
      state = IDLE;
      String address = request.startsWith("/?") && request.endsWith("!\r\n")
          ? request.substring(2, request.length() - 3) : null;
      if (address != null && (address.isEmpty() || address.equals(data.getProperty("address")))) {
        answers.append('/').append(identification).append("\r\n");
        state = IDENTIFIED;
      }
    } else if (request.charAt(0) == ACK) {
      // option select "0Z1": programming mode at the baud of its identification
      if (state == IDENTIFIED && request.equals(ACK + "0" + identification.charAt(3) + "1\r\n")) {
        answer("P0", "(" + data.getProperty("address") + ")");
        state = PASSWORD;
      } else {
        state = IDLE;
      }
    } else if (bcc(request, 1, request.length() - 1) != request.charAt(request.length() - 1)) {
      answers.append(NAK);
    } else {
      String command = request.substring(1, 3);
      String body = request.length() > 5 && request.charAt(3) == STX
          ? request.substring(4, request.length() - 2) : "";
      if (command.equals("B0")) {
        state = IDLE;
      } else if (state == PASSWORD && command.equals("P1")) {
        if (body.equals("(" + data.getProperty("password") + ")")) {
          answers.append(ACK);
          state = SESSION;
        } else {
          answers.append(NAK);
        }
      } else if (state == SESSION && command.equals("R1") && body.endsWith("()")) {
        String code = body.substring(0, body.length() - 2);
        String values = code.length() == 8 ? data.getProperty(code) : null;
        // a register it doesn't hold gets the error answer (1)
        answer(null, values != null ? code + "(" + values + ")" : "(1)");
      }
    }
  }

  /** SOH command STX data ETX BCC, or STX data ETX BCC without a command. */
  private void answer(String command, String data) {
    String body = (command != null ? command + STX : "") + data + ETX;
    answers.append(command != null ? SOH : STX).append(body).append(bcc(body, 0, body.length()));
  }

  private static char bcc(String s, int from, int to) {
    int bcc = 0;
    for (int i = from; i < to; i++) {
      bcc ^= s.charAt(i);
    }
    return (char) bcc;
  }
}
