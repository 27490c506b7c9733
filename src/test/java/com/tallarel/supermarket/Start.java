/*
 * Launches the app as the home screen would: it asks the package manager for the launch intent,
 * builds that activity through its full lifecycle and idles. It then draws the window into a
 * bitmap. If a dialog is showing, it dims the drawn screen and paints the dialog centred on top,
 * so the image matches what a user sees. The visible texts of the screen and of any dialog are
 * printed, and the bitmap is written out as a PNG.
 */
package com.tallarel.supermarket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start (README): opens the launcher activity that the manifest names, against the stand-in
 * shop server, prints the texts on its screen and saves a screenshot to target/start.png. Run by
 * name only; it is no test.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends ShopTestBase {

    @Test
    public void start() throws Exception {
        // The activity class is read from the manifest at run time rather than named here, so the
        // shot follows whichever activity the manifest marks as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> cls = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, launch).setup().visible().get();
        idle();
        System.out.println("Screen: " + cls.getSimpleName());
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup().visible() has laid it out; a zero
        // width or height would make createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        print(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            // The dialog has its own window, so its decor view would be drawn at the origin unless
            // translated; a 1080×1920 shot and a 900×600 dialog give an offset of (90, 660).
            canvas.translate((shot.getWidth() - d.getWidth()) / 2f, (shot.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
            System.out.println("Dialog:");
            print(d);
        }
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void print(View view) {
        for (String text : texts(view)) {
            System.out.println("  " + text);
        }
    }
}
