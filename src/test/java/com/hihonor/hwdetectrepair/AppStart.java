/*
 * Starts one activity of the app in a Robolectric sandbox, lets its main looper settle, then
 * reports what it shows. The activity comes from the "component" system property, or from the
 * package manager's launch intent when that property is empty. It is built through create, start
 * and resume before anything is read. The decor view is then walked for visible texts and drawn
 * into a bitmap, which is written to target/screenshot.png; native graphics mode makes that
 * drawing produce real pixels.
 */
package com.hihonor.hwdetectrepair;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.hihonor.hwdetectrepair.activity.ShadowDeviceAudioManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app: starts the launcher activity as the manifest declares it, or the
 * activity named by -Dcomponent=..., saves a screenshot under target/ and prints the texts on screen.
 * The device's audio HAL answers "" for keys it does not know, where Robolectric answers null: the
 * shadow gives the device's answer.
 * Run it with: mvn -q test -Dtest=AppStart [-Dcomponent=full.class.Name]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDeviceAudioManager.class)
public class AppStart {
    @Test
    public void start() throws IOException, ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // An unset property and an empty one both take the launcher path, because the default here
        // is "".
        String component = System.getProperty("component", "");
        Intent intent;
        if (component.isEmpty()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            // The class name is used exactly as given, so it must be fully qualified; the package
            // is not prepended to it.
            intent = new Intent().setComponent(new ComponentName(context.getPackageName(), component));
        }
        // asSubclass throws ClassCastException when the named class is not an Activity, so a wrong
        // -Dcomponent fails here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Work posted during create and resume, such as fragment transactions, runs only once the
        // main looper is idled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("started " + activity.getClass().getName());
        if (activity.getActionBar() != null) {
            System.out.println("title: " + activity.getActionBar().getTitle());
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        File file = new File("target/screenshot.png");
        // The decor view may have no size yet, and createBitmap rejects a zero width or height;
        // clamping to 1 always gives at least a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
            Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /**
     * Depth-first and in child order: each non-empty TextView text is printed, and a view that is
     * not VISIBLE is skipped with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
