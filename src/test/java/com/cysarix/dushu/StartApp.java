package com.cysarix.dushu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import dushu.server.DuShuServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test: surefire's default names leave it out):
 *
 *     mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 *
 * Starts the replacement server on loopback, points the app at it (dushu.server, and
 * dushu.wechat.oauth for WeChat's sign-in), launches the manifest's launcher activity in the
 * manifest's Application under Robolectric, and writes the first screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        DuShuServer server = new DuShuServer(0);
        System.setProperty("dushu.server", server.url());
        System.setProperty("dushu.wechat.oauth", server.url());

        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File(System.getProperty("basedir", "."), "target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + app.getClass().getName() + " / " + launcher.getName()
                + " against " + server.url() + "; first screen: " + png);
        server.stop();
    }
}
