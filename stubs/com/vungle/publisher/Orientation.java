/* Stand-in for the Vungle ads SDK, which no registry serves: only the members the game calls. */
package com.vungle.publisher;

/** Orientation of a played ad; the game only asks for autoRotate. */
public enum Orientation {
    /**
     * Only autoRotate here; the Vungle SDK also has matchVideo.
     */
    autoRotate
}
