package com.evsavo.project;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.ui.PairActivity;
import com.inuker.bluetooth.library.StandInThermometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host, Robolectric: the real MainApplication and MainActivity, pairs with
 * the stand-in thermometer through the pair page, runs a few seconds, prints the texts on the
 * screen and saves a picture of it to target/start-screen.png. Not a test: run it with
 * mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInThermometer.reset();
        // Bluetooth has to be on for the pair page to search.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        run(1);

        // the pair label on the home screen opens the pair page; search, connect and bind
        ((ViewGroup) main.get().findViewById(R.id.action_right_layout)).getChildAt(0).performClick();
        PairActivity pair = Robolectric.buildActivity(PairActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        pair.findViewById(R.id.bluetooth_search_btn).performClick();
        // Search, connect and bind get 8 s.
        run(8);
        System.out.println("paired: " + !pair.isFinishing() + " -> " + pair.isFinishing());

        StandInThermometer.setProbeTemperature(1, 60);
        // One probe reads 60 °C and probe 3 reports as unplugged. 5 s lets both reach the screen.
        StandInThermometer.unplugProbe(3);
        run(5);

        View root = main.get().getWindow().getDecorView();
        print(root);
        // The root must be laid out, because a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // Relative to the working directory. Under Maven, target already exists.
        File out = new File("target/start-screen.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen saved to " + out.getAbsolutePath());
    }

    /** lets the app run: the main looper and the real time the command queue waits for */
    private static void run(int seconds) throws InterruptedException {
        // Sleeps in real time and moves the main looper forward in 100 ms steps, so both clocks
        // move together.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void print(View v) {
        // Neither invisible nor gone views are printed, and neither are their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("screen text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
