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
        int seen = 0;
        for (int quiet = 0; quiet < 100; quiet++) { // until nothing new has opened for 100 steps
            h.run(100);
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
