/* Stand-in for the Vungle ads SDK, which no registry serves: the class the game only probes (ScreenWithInterstitialBanner loads and constructs it). */
package com.vungle.publisher;

public class c {
    public c() {
    }
}
