/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.util.math;

import java.util.Random;

public final class MathUtils {
    private static final Random RANDOM = new Random();

    private MathUtils() {
    }

    /** A random int from 0 to pMax, both inclusive. */
    public static int random(final int pMax) {
        return RANDOM.nextInt(pMax + 1);
    }

    /** A random int from pMin to pMax, both inclusive. */
    public static int random(final int pMin, final int pMax) {
        return pMin + RANDOM.nextInt(pMax - pMin + 1);
    }

    public static boolean isEven(final int pValue) {
        return pValue % 2 == 0;
    }

    public static boolean isOdd(final int pValue) {
        return pValue % 2 != 0;
    }

    /** The Euclidean distance between (pX1, pY1) and (pX2, pY2). */
    public static float distance(final float pX1, final float pY1, final float pX2, final float pY2) {
        final float dX = pX2 - pX1;
        final float dY = pY2 - pY1;
        return (float) Math.sqrt(dX * dX + dY * dY);
    }
}
