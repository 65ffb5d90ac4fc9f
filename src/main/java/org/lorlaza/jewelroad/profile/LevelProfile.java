/*
 * Tracks the progress of one level in play: points earned, towns reached and concerts performed.
 * Its list and map are handed out by reference for callers to fill.
 */
package org.lorlaza.jewelroad.profile;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.andengine.entity.Entity;
import org.lorlaza.jewelroad.constants.LandscapeType;
import org.lorlaza.jewelroad.logic.controller.player.ManaAndPointsController;
import org.lorlaza.jewelroad.util.TestUtil;

public class LevelProfile {

    private int pointsAchieved = 0;
    private int turnsPerformed = 0;
    private List<Entity> concertsByTown = new LinkedList<>();
    private Map<Integer, Integer> remainingConcertsByTown = new HashMap<>();
    private LandscapeType lastStopLandscape = null;
    /**
     * A value of -1 means no town has been reached yet.
     */
    private int reachedTownIndex = -1;
    private int performedConcerts;
    private int totalConcerts;

    /**
     * Only the rounded award is added, so pointsAchieved matches what ManaAndPointsController
     * shows. The multiplier and position are passed on for its animation and are not applied here.
     */
    public void addAchievedPoints(int newPoints, int multiplier, float fromX, float fromY) {
        int pointsRound = ManaAndPointsController.getRoundedMoneyAward(newPoints);
        pointsAchieved += pointsRound;
        TestUtil.getInstance().updateText("POINTS", "" + pointsAchieved);
        //add money and show animation
        ManaAndPointsController.getInstance().addPoints(pointsRound, multiplier, fromX, fromY);
    }

    /**
     * Returns the live list, so a caller's changes alter this profile directly.
     */
    public List<Entity> getConcertsByTown() {
        return concertsByTown;
    }


    public void setLastStopLandscape(LandscapeType lastStopLandscape) {
        this.lastStopLandscape = lastStopLandscape;
    }

    public int getReachedTownIndex() {
        return reachedTownIndex;
    }

    public void setReachedTownIndex(int reachedTownIndex) {
        this.reachedTownIndex = reachedTownIndex;
    }

    /**
     * Returns the live map, so updates made by callers are kept in this profile.
     */
    public Map<Integer, Integer> getRemainingConcertsByTown() {
        return remainingConcertsByTown;
    }

    public int getPointsAchieved() {
        return pointsAchieved;
    }

    public int getPerformedConcerts() {
        return performedConcerts;
    }

    public void setTotalConcerts(int totalConcerts) {
        this.totalConcerts = totalConcerts;
    }

    public void addPerformedConcert() {
        this.performedConcerts++;
    }
}
