package org.lorlaza.jewelroad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the game and runs the steps given in -Dsteps="...", printing each screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // Without -Dsteps, only the single step "wait 3" runs.
        new Driver().run(System.getProperty("steps", "wait 3"), System.out);
    }
}
