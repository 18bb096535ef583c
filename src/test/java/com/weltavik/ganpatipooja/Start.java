/*
 * Launches the app through its package's launch intent, as a device would, with Robolectric in
 * native graphics mode so drawing writes real pixels. It then prints the started screen's class,
 * title, both options with the checked one marked, and the two button labels, and saves the window
 * as a PNG. The media provider is set first so the screen's player gets a one-minute track.
 */
package com.weltavik.ganpatipooja;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;

/**
 * Starts the app as a device would, with Robolectric as the host: `mvn test -Dtest=Start`.
 * It prints what the launcher screen shows and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void launch() throws Exception {
        // The device's audio decoder is the host's part: every data source is a 60 s track.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Resolves whichever activity the launch intent names; asSubclass throws if that class is
        // not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        // Both screens have these two option ids, so this works whichever screen the launch intent
        // starts.
        for (int id : new int[]{R.id.sampurnaPuja, R.id.pujaSahitya}) {
            RadioButton option = activity.findViewById(id);
            System.out.println("Option: " + option.getText() + (option.isChecked() ? " (checked)" : ""));
        }
        System.out.println("Buttons: " + ((Button) activity.findViewById(R.id.more)).getText()
                + ", " + ((Button) activity.findViewById(R.id.share)).getText());

        // The decor view has its size after setup; createBitmap throws if the width or height is
        // 0.
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so the target directory must
        // already exist; try-with-resources closes the stream even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png");
    }
}
