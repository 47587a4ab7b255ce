/*
 * Starts the LCD back-light, LCD display, keyboard and indicator LED screens through Robolectric
 * with the extras the engine sets. Each test reads the screen's result code and DETECTION_STATE
 * after simulated input: a pass gives code 0 and state 2, and a fail gives code 1 and state 3. The
 * display test first checks that the screen launches the back-light step for a result. It then
 * checks that a failed back-light step fails the whole test even after normal pattern answers.
 * Swipes are built from raw motion events, dialogs are reached through ShadowDialog, and the
 * paused main looper is advanced by hand.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.detectrepair.detectionengine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;

import java.time.Duration;

/**
 * Display and keys group (LCD display with its back-light step, keyboard, indicator LED), each
 * started as the engine starts it: the user's answer comes back as the detection state.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayAndKeysActivityTest {
    /**
     * detectFlag is passed through: 2 starts the back-light sweep alone, as LCDDisplayActivity
     * launches it, and 0 is used for the other screens.
     */
    private static <T extends Activity> T start(Class<T> type, int detectFlag, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("detctFlag", detectFlag);
        intent.putExtra("DETECTION_NAME", name);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    private static int state(Activity activity) {
        // The default -9 marks a missing DETECTION_STATE extra; this helper assumes a result
        // intent was set.
        return shadowOf(activity).getResultIntent().getIntExtra("DETECTION_STATE", -9);
    }

    /** Runs the brightness sweep until the answer buttons show (about 8 s of clock time). */
    private static LCDBackLightActivity sweptBackLight() {
        LCDBackLightActivity activity = start(LCDBackLightActivity.class, 2, "lcd_display");
        View buttons = activity.findViewById(R.id.ll_btn_frame);
        // Up to 100 steps of 200 ms gives 20 s of clock; the roughly 8 s sweep ends the loop
        // early. The assertion below catches a sweep that never shows the buttons.
        for (int i = 0; i < 100 && buttons.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(View.VISIBLE, buttons.getVisibility());
        return activity;
    }

    private static View paintView(LCDDisplayActivity activity) {
        // The first child of the content root is the layout, and only its direct children are
        // searched for the PaintView; a deeper one is not found and the helper throws.
        ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof LCDDisplayActivity.PaintView) {
                return container.getChildAt(i);
            }
        }
        throw new AssertionError("no pattern view");
    }

    private static void swipeLeft(View view) {
        long now = SystemClock.uptimeMillis();
        // ACTION_DOWN at x=600 and ACTION_UP at x=100 50 ms later, with the same y, make a
        // 500-pixel move to the left.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600f, 500f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100f, 500f, 0));
    }

    @Test
    public void backLightSweepAnswerComesBackAsDetectionState() {
        LCDBackLightActivity passed = sweptBackLight();
        passed.findViewById(R.id.fourbt_button1).performClick();
        assertEquals(0, shadowOf(passed).getResultCode());
        assertEquals(2, state(passed));
        assertTrue(passed.isFinishing());

        LCDBackLightActivity failed = sweptBackLight();
        failed.findViewById(R.id.fourbt_button2).performClick();
        assertEquals(1, shadowOf(failed).getResultCode());
        assertEquals(3, state(failed));
        assertTrue(failed.isFinishing());
    }

    @Test
    public void lcdDisplayCombinesBackLightAndPatternAnswers() {
        LCDDisplayActivity activity = start(LCDDisplayActivity.class, 0, "lcd_display");
        ShadowActivity shadow = shadowOf(activity);
        // The display screen launches the back-light step itself, with detctFlag 2, and waits for
        // its result.
        ShadowActivity.IntentForResult backLight = shadow.getNextStartedActivityForResult();
        assertNotNull(backLight);
        assertEquals(LCDBackLightActivity.class.getName(), backLight.intent.getComponent().getClassName());
        assertEquals(2, backLight.intent.getIntExtra("detctFlag", -9));

        // the back-light step failed: the pattern test follows, and a normal answer still fails
        shadow.receiveResult(backLight.intent, 1, new Intent().putExtra("DETECTION_STATE", 3));
        // Delivers code 1 and state 3, the same values a failed back-light run returns in the test
        // above.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog startDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(startDialog);
        startDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // eight patterns from green to the colour gradient, then the end dialog
        for (int i = 0; i < 8; i++) {
            swipeLeft(paintView(activity));
        }
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog endDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        endDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Although the end dialog got a positive answer, the earlier back-light failure makes the
        // overall result code 1 and state 3.
        assertEquals(1, shadow.getResultCode());
        assertEquals(3, state(activity));
    }

    @Test
    public void keyboardPassesWhenPressedKeyIsConfirmedAndFailsOnNoResponse() {
        KeyBoardActivity passed = start(KeyBoardActivity.class, 0, "keyboard");
        // The key check panel stays hidden until a key event arrives; a power key press shows it.
        assertEquals(View.GONE, passed.findViewById(R.id.rl_key_check).getVisibility());
        passed.onKeyDown(KeyEvent.KEYCODE_POWER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER));
        assertEquals(View.VISIBLE, passed.findViewById(R.id.rl_key_check).getVisibility());
        passed.findViewById(R.id.btn_key_normal).performClick();
        assertEquals(0, shadowOf(passed).getResultCode());
        assertEquals(2, state(passed));

        KeyBoardActivity failed = start(KeyBoardActivity.class, 0, "keyboard");
        // The fail answer works without any key press.
        failed.findViewById(R.id.btn_key_fail).performClick();
        assertEquals(1, shadowOf(failed).getResultCode());
        assertEquals(3, state(failed));
    }

    @Test
    public void keyguardThatScreenOffDisabledIsEnabledAgainWhenTheKeyboardTestEnds() {
        Context context = RuntimeEnvironment.getApplication();
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        ShadowKeyguardManager.ShadowKeyguardLock keyguard = Shadow.extract(keyguardManager.newKeyguardLock("test"));
        // The controller is kept so the test can drive pause, stop and destroy later.
        ActivityController<KeyBoardActivity> controller = Robolectric.buildActivity(KeyBoardActivity.class,
            new Intent(context, KeyBoardActivity.class).putExtra("detctFlag", 0)
                .putExtra("DETECTION_NAME", "keyboard")).setup();
        // the screen turns off during the test on a device without a secure lock
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The screen-off broadcast, handled once the looper idles, leaves the keyguard disabled.
        assertFalse(keyguard.isEnabled());

        controller.get().findViewById(R.id.btn_key_fail).performClick();
        // the user leaves the answered test
        controller.get().finish();
        // After the answer and finish, the full teardown runs; the keyguard must be enabled again
        // once destroy returns.
        controller.pause().stop().destroy();
        assertTrue(keyguard.isEnabled());
    }

    @Test
    public void indicatorLedWithoutLedNodesIsUndetected() {
        IndicatorLedActivity activity = start(IndicatorLedActivity.class, 0, "indicator_led");
        // With no LED nodes, the screen finishes during start-up with result code 2 and state -1.
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals(-1, state(activity));
    }
}
