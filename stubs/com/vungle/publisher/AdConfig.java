/* Stand-in for the Vungle ads SDK, which no registry serves: only the members the game calls. */
package com.vungle.publisher;

/**
 * Options for one playAd call. The setters are the ones the game calls; the getters only let a
 * test look at the ads VunglePub recorded.
 */
public class AdConfig {
    private Orientation orientation;
    private boolean soundEnabled = true;
    private boolean backButtonImmediatelyEnabled;
    private String placement;
    private boolean incentivized;
    private String incentivizedCancelDialogBodyText;
    private String incentivizedCancelDialogCloseButtonText;
    private String incentivizedCancelDialogKeepWatchingButtonText;
    private String incentivizedCancelDialogTitle;

    public AdConfig() {
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public void setBackButtonImmediatelyEnabled(boolean backButtonImmediatelyEnabled) {
        this.backButtonImmediatelyEnabled = backButtonImmediatelyEnabled;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }

    public void setIncentivizedCancelDialogBodyText(String text) {
        this.incentivizedCancelDialogBodyText = text;
    }

    public void setIncentivizedCancelDialogCloseButtonText(String text) {
        this.incentivizedCancelDialogCloseButtonText = text;
    }

    public void setIncentivizedCancelDialogKeepWatchingButtonText(String text) {
        this.incentivizedCancelDialogKeepWatchingButtonText = text;
    }

    public void setIncentivizedCancelDialogTitle(String title) {
        this.incentivizedCancelDialogTitle = title;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean isBackButtonImmediatelyEnabled() {
        return backButtonImmediatelyEnabled;
    }

    public String getPlacement() {
        return placement;
    }

    public boolean isIncentivized() {
        return incentivized;
    }

    public String getIncentivizedCancelDialogBodyText() {
        return incentivizedCancelDialogBodyText;
    }

    public String getIncentivizedCancelDialogCloseButtonText() {
        return incentivizedCancelDialogCloseButtonText;
    }

    public String getIncentivizedCancelDialogKeepWatchingButtonText() {
        return incentivizedCancelDialogKeepWatchingButtonText;
    }

    public String getIncentivizedCancelDialogTitle() {
        return incentivizedCancelDialogTitle;
    }

    @Override
    public String toString() {
        return "AdConfig[placement=" + placement + ", incentivized=" + incentivized
                + ", orientation=" + orientation + ", sound=" + soundEnabled + "]";
    }
}
