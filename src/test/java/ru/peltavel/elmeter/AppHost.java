package ru.peltavel.elmeter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import ru.peltavel.elmeter.info.BaseMeterFragment;

/**
 * The host's part for tests and the launcher: the stand-in meter on the USB bus, the start of
 * MainActivity_ from an intent, and waiting for the app's own threads.
 */
final class AppHost {

    /** The stand-in meter's adapter, with the ids its data file names, attached to the host. */
    static UsbDevice attachMeter() throws IOException {
        Properties data = new Properties();
        try (FileInputStream in = new FileInputStream(System.getProperty("meter.data", "stubs/meter.properties"))) {
            data.load(in);
        }
        return attach(Integer.decode(data.getProperty("vendorId")), Integer.decode(data.getProperty("productId")));
    }

    static UsbDevice attach(int vendorId, int productId) {
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(device, "mVendorId", vendorId);
        ReflectionHelpers.setField(device, "mProductId", productId);
        ReflectionHelpers.setField(device, "mConfigurations", new android.hardware.usb.UsbConfiguration[0]);
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(manager).addOrUpdateUsbDevice(device, true);
        return device;
    }

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    static Intent attachIntent(UsbDevice device) {
        return new Intent("android.hardware.usb.action.USB_DEVICE_ATTACHED").putExtra("device", device);
    }

    /** Starts MainActivity_ as the host does and waits until its meter list is ready. */
    static ActivityController<MainActivity_> start(Intent intent) {
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class, intent).setup();
        MainActivity_ activity = controller.get();
        await(() -> activity.meterAdapter != null);
        return controller;
    }

    /**
     * As await, drawing the window at each step as the host's display would: scrolls and slides
     * (the drawer, the pager) settle only in computeScroll while drawn.
     */
    static void awaitDrawn(Activity activity, BooleanSupplier condition) {
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        await(() -> {
            activity.getWindow().getDecorView().draw(frame);
            return condition.getAsBoolean();
        });
    }

    /** Swipes the selected meter's read-mode pager to the page and waits until it has settled there. */
    static BaseMeterFragment showPage(MainActivity_ activity, int page) {
        MeterInfoPagerAdapter pages = activity.meterFragment.pageAdapter;
        ((ViewPager) activity.meterFragment.getView().findViewById(R.id.pager)).setCurrentItem(page, true);
        awaitDrawn(activity, () -> pages.fragments[page] != null && pages.fragments[page].visible);
        return pages.fragments[page];
    }

    /** Runs the main looper, its clock included, until the condition holds. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
