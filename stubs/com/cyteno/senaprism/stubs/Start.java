package com.cyteno.senaprism.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyteno.senaprism.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Host stand-in: starts MainActivity the way Android would, inside Robolectric, then prints which
 * page shows and saves a screenshot to target/start.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    static final String[] PAGES = {"llWarningPage", "llMyDevicePage", "llPreviewPage", "llSettingPage",
            "llPDFViewPage", "scrollViewGroup", "rlIntroPage", "rlProgressBar"};

    @Test
    public void start() throws Exception {
        WebService webService = new WebService().start();
        Camera camera = new Camera("1.1.0");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        for (String name : PAGES) {
            View page = (View) field(activity, name);
            System.out.println("page " + name + ": " + (page.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        }
        System.out.println("camera version shown: " + ((TextView) field(activity, "tvMyDeviceCurrentVersion")).getText()
                + ", latest: " + ((TextView) field(activity, "tvMyDeviceLatestVersion")).getText());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
        System.out.println("document index date: " + activity.getSharedPreferences("PRISM", 0).getInt("KeyVersionXML", 0));
        webService.stop();
        camera.goAway();
    }

    static Object field(MainActivity activity, String name) throws ReflectiveOperationException {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }
}
