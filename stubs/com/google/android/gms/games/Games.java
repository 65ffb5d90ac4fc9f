/* Stand-in for the Google Play Games API, which no registry serves: only the members the game calls. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Achievements and leaderboards of one local player, kept process-wide. Unlocks and score
 * submissions are kept per id while the client is connected; with a null or disconnected
 * client they throw IllegalStateException.
 */
public final class Games {
    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

    private Games() {
    }

    private static void checkConnected(GoogleApiClient client) {
        if (client == null) {
            throw new IllegalStateException("GoogleApiClient is null");
        }
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
    }

    /** Clears every unlock and score (for tests). */
    public static void resetForTest() {
        Achievements.clear();
        Leaderboards.clear();
    }

    public static final class AchievementsApi {
        private final Set<String> unlocked = new LinkedHashSet<String>();

        private AchievementsApi() {
        }

        public void unlock(GoogleApiClient client, String achievementId) {
            checkConnected(client);
            synchronized (unlocked) {
                unlocked.add(achievementId);
            }
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }

        /** Ids unlocked so far, in first-unlock order (for tests). */
        public Set<String> getUnlocked() {
            synchronized (unlocked) {
                return Collections.unmodifiableSet(new LinkedHashSet<String>(unlocked));
            }
        }

        void clear() {
            synchronized (unlocked) {
                unlocked.clear();
            }
        }
    }

    public static final class LeaderboardsApi {
        private final Map<String, Long> scores = new LinkedHashMap<String, Long>();

        private LeaderboardsApi() {
        }

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            checkConnected(client);
            synchronized (scores) {
                // Keeps the last score, even a lower one; Play Games leaderboards keep the
                // player's best score.
                scores.put(leaderboardId, score);
            }
        }

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
        }

        /** The last score submitted to each leaderboard id (for tests). */
        public Map<String, Long> getScores() {
            synchronized (scores) {
                return Collections.unmodifiableMap(new LinkedHashMap<String, Long>(scores));
            }
        }

        void clear() {
            synchronized (scores) {
                scores.clear();
            }
        }
    }
}
