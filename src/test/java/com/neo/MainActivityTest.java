/*
 * Robolectric test that the home action on a list and on a form both lead to the start menu, and
 * that each of its five buttons dims while pressed and starts its screen on release.
 */
package com.neo;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {

    @Test
    public void startMenuIsReachedFromTheMenusAndOpensEachScreen() {
        start(NavActivity.class, new Intent());
        ClienteManagerActivity list = start(ClienteManagerActivity.class, new Intent());
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_home));
        next(list, MainActivity.class);
        ClienteRegisterActivity form = start(ClienteRegisterActivity.class, new Intent().putExtra("REGISTER_MODE", 100));
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_home));
        MainActivity main = next(form, MainActivity.class);

        Object[][] buttons = {{R.id.btnMainPedido, PedidoManagerActivity.class}, {R.id.btnMainCliente, ClienteManagerActivity.class},
                {R.id.btnMainItem, ItemManagerActivity.class}, {R.id.btnMainSinc, SincActivity.class},
                {R.id.btnMainConfig, ConfigActivity.class}};
        // getNextStartedActivity consumes each start, so every button's check sees only the screen
        // that button opened.
        for (Object[] b : buttons) {
            View button = main.findViewById((Integer) b[0]);
            touch(button, MotionEvent.ACTION_DOWN);
            // Pressing sets the background alpha to 150; releasing restores 255 and starts that
            // button's screen.
            assertEquals(150, ((ColorDrawable) button.getBackground()).getAlpha());
            touch(button, MotionEvent.ACTION_UP);
            assertEquals(255, ((ColorDrawable) button.getBackground()).getAlpha());
            assertEquals(((Class<?>) b[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Sends one touch event at view point (1, 1) with equal down and event times, then idles so
     * work posted by the touch handler runs.
     */
    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
        idle();
    }
}
