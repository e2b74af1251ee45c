package com.sz;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.MainActivity;
import com.sz.nakamichi.ui.SplashActivity;
import com.sz.testing.AppHost;
import com.sz.testing.Events;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as the phone would (README: the start command). The normal test run skips it.
 * The splash screen comes up; the model given by -Dlauncher.model (1, 2 or 3; default 1) is
 * picked, and the main screen the splash opens is shown. Each screen is written to
 * target/screenshots/ as a PNG and its visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private static final int[] MODELS = {R.id.btn_model_1, R.id.btn_model_2, R.id.btn_model_3};

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        ActivityController<SplashActivity> splash = host.startSplash();
        show("splash", splash.get());
        splash.get().findViewById(MODELS[Integer.getInteger("launcher.model", 1) - 1]).performClick();
        AppHost.idle();
        ActivityController<MainActivity> main = host.follow(splash.get(), MainActivity.class);
        Events.idleFor(500);
        show("main", main.get());
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/" + name + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + png + "): " + AppHost.visibleTexts(root));
    }
}
