package com.syravia.stayhome;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a phone would, in Robolectric, against the backend stand-in in stubs/, and
 * prints the texts on screen. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends StayHomeTestBase {

    @Test
    public void start() throws Exception {
        // The port is free and picked anew on each run.
        System.out.println("backend stand-in: " + backend.port());
        Activity shown = launchMain().get();
        // With no saved user MainActivity hands over to LoginActivity, which Android would start.
        if (shown.isFinishing())
            shown = Robolectric.buildActivity(LoginActivity.class, startedActivity(LoginActivity.class)).setup().get();
        // Lets pending layout and posted work run, so the printed texts are the ones finally
        // shown.
        idle();
        System.out.println(shown.getClass().getSimpleName() + ": " + texts(shown.getWindow().getDecorView()));
    }
}
