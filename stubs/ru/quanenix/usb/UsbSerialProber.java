// Stand-in for the prober of the usb-serial library (held nowhere): it knows the one adapter
// whose vendor and product ids the stand-in meter's data file names (see UsbSerialDriver).
package ru.quanenix.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class UsbSerialProber {

  /** One driver for a device with the data file's vendor and product id, none for any other. */
  public static List<UsbSerialDriver> findAllDrivers(UsbManager manager, UsbDevice device) {
    List<UsbSerialDriver> drivers = new ArrayList<UsbSerialDriver>();
    try {
      Properties data = UsbSerialDriver.loadData();
      if (device.getVendorId() == Integer.decode(data.getProperty("vendorId"))
          && device.getProductId() == Integer.decode(data.getProperty("productId"))) {
        drivers.add(new UsbSerialDriver(device, data));
      }
    } catch (IOException e) {
      Log.w("UsbSerialProber", "No meter data: " + e);
    }
    return drivers;
  }
}
