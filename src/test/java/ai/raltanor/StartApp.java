/*
 * Builds MainActivity under Robolectric and lays its content view out at a fixed 720x1280. It then
 * prints every visible, non-empty text view in tree order and draws the screen into a PNG. The
 * output path comes from the screenshot system property and defaults to target/main-screen.png.
 */
package ai.raltanor;

import ai.raltanor.ui.MainActivity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): Robolectric plays Android's part, creating RaltanorApp and
 * launching MainActivity; the visible texts are printed and the screen saved as a PNG.
 * Not a test: Surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.findViewById(android.R.id.content);
        // Measuring and laying out by hand gives the views real sizes. Without this they keep zero
        // size and draw nothing onto the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        print(root);
        Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // A new ARGB_8888 bitmap starts fully transparent, so it is filled white before the views
        // draw over it.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        java.io.File file = new java.io.File(System.getProperty("screenshot", "target/main-screen.png"));
        // getAbsoluteFile is needed because a bare relative name such as "shot.png" has no parent,
        // and getParentFile would then return null.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private static void print(View view) {
        // Invisible and gone views are skipped together with their whole subtree, so hidden texts
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so the printed simple class name tells them
        // apart.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
