/* Replacement for the GameAnalytics SDK, which no registry serves: only the members the game calls. */
package com.gameanalytics.sdk;

public enum GAProgressionStatus {
    Start,
    Complete,
    Fail
}
