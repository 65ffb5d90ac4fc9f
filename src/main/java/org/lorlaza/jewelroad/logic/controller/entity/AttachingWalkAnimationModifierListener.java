/*
 * Drives the hero's walk along the level timeline, one step per entity-modifier run. On start it
 * fades the next arrow, places the next enemy on the tile board, then either moves the hero right
 * or scrolls the landscape sprites left, and advances the moving index and progress bar. On finish
 * it swaps tile abilities when the hero enters or leaves a concert landscape. It then chains
 * another delayed step, runs a requested ability action, idles, or sends the hero into the castle
 * once the index passes the last item.
 */
package org.lorlaza.jewelroad.logic.controller.entity;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.modifier.IModifier;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.constants.LandscapeType;
import org.lorlaza.jewelroad.entity.LandscapeItem;
import org.lorlaza.jewelroad.logic.controller.env.ProgressBar;
import org.lorlaza.jewelroad.logic.controller.level.LevelController;
import org.lorlaza.jewelroad.logic.controller.level.TimeLine;
import org.lorlaza.jewelroad.profile.GameProfile;
import org.lorlaza.jewelroad.screens.MainBoardScreen;
import org.lorlaza.jewelroad.util.Logger;
import org.lorlaza.jewelroad.util.TestUtil;

    /**
     * Holds no state: a new instance is created for each chained step, so everything is read from
     * shared controllers at callback time.
     */
    public class AttachingWalkAnimationModifierListener implements IEntityModifier.IEntityModifierListener, IConstants {
        private static final Logger LOG = new Logger(AttachingWalkAnimationModifierListener.class);

		@Override
		public void onModifierStarted(final IModifier<IEntity> pModifier,
		                              final IEntity pItem) {
			LOG.i("start attach walk listener");
			LOG.i("starting walk animation");
			// Captured before the increment at the end of this method; the arrow and enemy for
			// this step sit at movingIndex + 1.
			final int movingIndex = LevelController.getTimeLine().getCurrentMovingStateIndex();
			TestUtil.getInstance().updateText("Pending steps", ""+HeroAnimationController.getInstance().getStepsPending());
			HeroAnimationController.getInstance().startHeroWalkingAnimation();
			LOG.i("currentMovingStateIndex: "+movingIndex);
			LOG.i("currentItemIndex: "+LevelController.getTimeLine().getCurrentItemIndex());
			LOG.i("pendingSteps: "+HeroAnimationController.getInstance().getStepsPending());
            TestUtil.getInstance().updateText("movingI/currentI/totalI", LevelController.getTimeLine().getCurrentMovingStateIndex()+" / "+LevelController.getTimeLine().getCurrentItemIndex()+" / "+LevelController.getTimeLine().getLevelItems().size());
			if (movingIndex < LevelController.getTimeLine().getLevelItems().size()) {
				Sprite arrow = null;
				// Arrows may be fewer than level items, so a missing entry is treated like no
				// arrow.
				try {
					arrow = LevelController.getTimeLine().getArrows().get(movingIndex + 1);
				} catch (IndexOutOfBoundsException e) {/* catch ok*/}
				if (arrow != null) {
					arrow.registerEntityModifier(
							new AlphaModifier(0.3f, 1, 0, new IEntityModifier.IEntityModifierListener() {
								@Override
								public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
									LOG.i("arrows", "dissolving arrow for index" + (movingIndex + 1));
								}

								@Override
								public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								}
							})
					);
				}
				// Removing the entry means this enemy is handed to the board only once.
				AnimatedSprite enemyImp = LevelController.getTimeLine().getEnemyMap().get(movingIndex + 1);
				if (enemyImp != null) {
					TileBoard.setEnemyOnBoard(enemyImp);
					LevelController.getTimeLine().getEnemyMap().remove(movingIndex + 1);
				}
				// Example: with the hero at x 500 and the end castle's right edge, minus two
				// landscape widths, beyond 960, the screen scrolls instead; once that edge is left
				// of 960, the hero walks.
				if (HeroAnimationController.getInstance().getHeroCurrentX() < 480.0f
						|| LevelController.getTimeLine().getEndCastleBack().getX() + LevelController.getTimeLine().getEndCastleWidth() - TimeLine.LANDSCAPE_ITEM_WIDTH * 2 < 960.0f) {
					//hero still in the left half or end of level already in view => move hero
					LOG.i("about to move hero right...");
					HeroAnimationController.getInstance().moveHeroStepRight();
				} else {
					LOG.i("moving landscapes left");
					TimeLine.moveLeft(LevelController.getTimeLine().getStartCastleBack());
					TimeLine.moveLeft(LevelController.getTimeLine().getStartCastleFront());
					TimeLine.moveLeft(LevelController.getTimeLine().getEndCastleBack());
					TimeLine.moveLeft(LevelController.getTimeLine().getEndCastleFront());
					// Every per-item sprite moves together, so the hero keeps its screen position
					// while the landscape advances.
					for (int i = 0; i < LevelController.getTimeLine().getLevelItems().size(); i++) {
						TimeLine.moveLeft(LevelController.getTimeLine().getLevelItems().get(i).getLandscapeSprite());
						TimeLine.moveLeft(LevelController.getTimeLine().getArrows().get(i));
						TimeLine.moveLeft(LevelController.getTimeLine().getEnemyMap().get(i));
						TimeLine.moveLeft(LevelController.getTimeLine().getLevelItems().get(i).getTownNote());
						TimeLine.moveLeft(LevelController.getTimeLine().getLevelItems().get(i).getLsBasementSprite());
					}
				}
				// onModifierFinished depends on this increment: it reads the item at the new index
				// and the one before it.
				LevelController.getTimeLine().increaseCurrentMovingStateIndex();
				ProgressBar.setPosition(LevelController.getTimeLine().getCurrentMovingStateIndex());
			} else {
				LOG.i("End of the level has been reached! should never get here!! check your code");
			}

		}

		@Override
		public void onModifierFinished(final IModifier<IEntity> pModifier,
		                               final IEntity pEntity) {
			LOG.i("finished attach walk listener");
			// The index was advanced in onModifierStarted, so when it is still below the item
			// count it is at least 1 and index - 1 is the landscape just left.
			if (LevelController.getTimeLine().getCurrentMovingStateIndex() < LevelController.getTimeLine().getLevelItems().size()
					&& LevelController.getCurrentLevelState() != LevelController.LevelState.FINISHED) {
				boolean isCurrentTown;
				LandscapeType walkingLsType = LevelController.getTimeLine()
						.getLevelItems().get(LevelController.getTimeLine().getCurrentMovingStateIndex())
						.getLandscapeType();
				LandscapeType prevLsType = LevelController.getTimeLine()
						.getLevelItems().get(LevelController.getTimeLine().getCurrentMovingStateIndex() - 1)
						.getLandscapeType();
				isCurrentTown = walkingLsType.allowsConcerts();
                //when walking into a town from another landscape type => advance the reached town index and replace all possible abilities if concerts remain
				if (walkingLsType.allowsConcerts() && !prevLsType.equals(walkingLsType)) {
					int reachedTownIndex = GameProfile.getCurrentLevelProfile().getReachedTownIndex();
					reachedTownIndex++;
					int remainingConcerts = GameProfile.getCurrentLevelProfile().getRemainingConcertsByTown().get(reachedTownIndex);
					GameProfile.getCurrentLevelProfile().setReachedTownIndex(reachedTownIndex);
					if (remainingConcerts > 0) {
						TileBoard.replaceAllAbilitiesForLandscape(isCurrentTown);
					}
				} else {
					// Leaving a concert landscape replaces abilities with isCurrentTown false,
					// whatever concerts remain.
					if (!walkingLsType.allowsConcerts() && prevLsType.allowsConcerts()) {
						TileBoard.replaceAllAbilitiesForLandscape(isCurrentTown);
					}
				}
				// A requested ability stops the chain even with steps left, so the action runs at
				// the landscape just reached.
				if (HeroAnimationController.getInstance().getStepsPending() > 0 && HeroAnimationController.getInstance().getAbilityActionRequested() == null) {
					LOG.i("pending steps found = " + HeroAnimationController.getInstance().getStepsPending());
					// Each further step is a 0.8 second delay on the hero layer carrying a new
					// listener, so its start and finish callbacks run this step logic again.
					MainBoardScreen.getScm().getHeroLayer().registerEntityModifier(
							new DelayModifier(0.8f, new AttachingWalkAnimationModifierListener())
					);
					HeroAnimationController.getInstance().decreaseStepsPending(1);
				} else {
					HeroAnimationController.getInstance().setWalking(false);
					LevelController.getTimeLine().setCurrentLandscapeReached(true);
					LOG.i("no pending steps, stop animation");
					//Action is found => stop movement here, retry the action
					if (HeroAnimationController.getInstance().getAbilityActionRequested() != null) {
						// Makes the landscape the hero stopped on the current item before the
						// action runs.
						LevelController.getTimeLine().setCurrentItemIndex(LevelController.getTimeLine().getCurrentMovingStateIndex());
						for (AnimatedSprite sprite : LevelController.getTimeLine().getArrows()) {
							sprite.setVisible(false);
						}
						//track current landscape in profile
						LandscapeType currentLsType = LevelController.getTimeLine().getCurrentLandscape().getLandscapeType();
						GameProfile.getCurrentLevelProfile().setLastStopLandscape(currentLsType);
						Runnable abilityRun = HeroAnimationController.getInstance().getAbilityActionRequested();
						// Cleared before running, so an action that requests a new one is not
						// overwritten afterwards.
						HeroAnimationController.getInstance().setAbilityActionRequested(null);
						abilityRun.run();
					} else { //it's the end steps for this action: end of search for ability/clicking tiles state
						HeroAnimationController.getInstance().startHeroIdleAnimation();
						//track current landscape in profile
						LandscapeType currentLsType = LevelController.getTimeLine().getCurrentLandscape().getLandscapeType();
						GameProfile.getCurrentLevelProfile().setLastStopLandscape(currentLsType);
					}
				}
			} else {
				// Reached when the moving index has passed the last item or the level state is
				// FINISHED.
				LOG.i("reached level finish!");
				MainBoardScreen.getScm().setBgTouchAreas(false, true);
				HeroAnimationController.getInstance().moveHeroIntoCastle();
			}
		}
	}
