package com.albeza.box;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (stubs/start) runs this: the app from its launcher under Robolectric, each screen printed,
 * a screenshot of the last one in target/screen.png. Not part of the test run (its name is no test's).
 * The system property start.tap names views (by id) that the person taps, in order, each once it shows
 * (a pager named there is swiped to its next page).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Host.backend();
        Host h = new Host();
        h.print = true;
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        h.launch((Class<Activity>) Class.forName(launcher.getComponent().getClassName()), launcher);
        java.util.LinkedList<String> taps = new java.util.LinkedList<>();
        for (String t : System.getProperty("start.tap", "").split(",")) if (!t.isEmpty()) taps.add(t);
        int seen = 0;
        for (int quiet = 0; quiet < 100; quiet++) { // until nothing new has opened for 100 steps
            h.run(100);
            Activity a = h.current();
            android.view.View v = taps.isEmpty() ? null
                    : a.findViewById(a.getResources().getIdentifier(taps.peek(), "id", a.getPackageName()));
            if (v != null && v.isShown()) {
                System.out.println("== tap " + taps.poll());
                if (v instanceof android.support.v4.view.ViewPager) {
                    android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) v;
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    v.performClick();
                }
                h.settle();
            }
            if (h.history.size() != seen) {
                seen = h.history.size();
                quiet = 0;
            }
        }
        Activity last = h.current();
        System.out.println("== in front: " + last.getClass().getName());
        Host.printScreen(last);
        String toast = Host.toast();
        if (toast != null) System.out.println("== last toast: " + toast);
        Host.screenshot(last, new File("target/screen.png"));
    }
}
