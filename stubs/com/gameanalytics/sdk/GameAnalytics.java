/* Replacement for the GameAnalytics SDK, which no registry serves: only the members the game calls; events are kept in memory and logged, not sent. */
package com.gameanalytics.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every event it gets, in order, each tagged with the build configured at that time (null
 * before configureBuild), and logs it. Tests read them with getEvents().
 */
public final class GameAnalytics {
    private static final String TAG = "GameAnalytics";

    private static final List<Event> events = new ArrayList<Event>();
    private static volatile String build;

    private GameAnalytics() {
    }

    /** One recorded event: a progression (status, two progression ids, optional score) or an error (severity, message). */
    public static final class Event {
        public static final String PROGRESSION = "progression";
        public static final String ERROR = "error";

        /** PROGRESSION or ERROR. */
        public final String kind;
        public final String build;
        public final GAProgressionStatus progressionStatus;
        public final String progression01;
        public final String progression02;
        public final Integer score;
        public final GAErrorSeverity severity;
        public final String message;

        Event(String kind, String build, GAProgressionStatus progressionStatus, String progression01,
                String progression02, Integer score, GAErrorSeverity severity, String message) {
            this.kind = kind;
            this.build = build;
            this.progressionStatus = progressionStatus;
            this.progression01 = progression01;
            this.progression02 = progression02;
            this.score = score;
            this.severity = severity;
            this.message = message;
        }

        public boolean isProgression() {
            return PROGRESSION.equals(kind);
        }

        public boolean isError() {
            return ERROR.equals(kind);
        }

        @Override
        public String toString() {
            if (isProgression()) {
                return "[" + build + "] progression " + progressionStatus + " " + progression01 + ":"
                        + progression02 + (score != null ? " score " + score : "");
            }
            return "[" + build + "] error " + severity + " " + message;
        }
    }

    public static void configureBuild(String buildName) {
        build = buildName;
        Log.i(TAG, "build " + buildName);
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus status,
            String progression01, String progression02) {
        record(new Event(Event.PROGRESSION, build, status, progression01, progression02, null, null, null));
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus status,
            String progression01, String progression02, int score) {
        record(new Event(Event.PROGRESSION, build, status, progression01, progression02, score, null, null));
    }

    public static void addErrorEventWithSeverity(GAErrorSeverity severity, String message) {
        record(new Event(Event.ERROR, build, null, null, null, null, severity, message));
    }

    private static void record(Event event) {
        synchronized (events) {
            events.add(event);
        }
        Log.i(TAG, event.toString());
    }

    // ---- for tests ----

    /** Every event so far (or since resetForTest), in order. */
    public static List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<Event>(events);
        }
    }

    public static String getBuild() {
        return build;
    }

    public static void resetForTest() {
        synchronized (events) {
            events.clear();
        }
        build = null;
    }
}
