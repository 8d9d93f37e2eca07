package ru.peltavel.elmeter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would: MainActivity_ from the launcher intent or, with
 * -Dlauncher.usb=true, from USB_DEVICE_ATTACHED with the stand-in meter attached. Prints the texts
 * on the screen and writes target/screen.png. Run by name: mvn test -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        boolean usb = Boolean.getBoolean("launcher.usb");
        MainActivity_ activity = AppHost.start(usb ? AppHost.attachIntent(AppHost.attachMeter()) : AppHost.launcherIntent()).get();
        if (usb) {
            // the check of the attached meter ends in the new-meter dialog or an error
            AppHost.await(() -> ShadowDialog.getLatestDialog() != null || activity.cancelButton.isShown());
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Title: " + activity.getActionBar().getTitle());
        print(root);
        if (ShadowDialog.getLatestDialog() != null) {
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
