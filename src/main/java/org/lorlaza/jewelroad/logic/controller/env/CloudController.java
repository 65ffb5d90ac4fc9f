/*
 * Runs a repeating weather cycle: a small background cloud crosses the top of the screen, and when
 * it passes the hero's x position it launches a wave of large clouds, each with a shadow, across
 * the board. initNextTimeLineCloud creates each background cloud; the constructor calls it first
 * and it calls itself again after each pass plus a delay. The background cloud's per-frame check
 * calls activateBoardCloudAttack at most once per pass, guarded by cloudsOnBoard. Board clouds and
 * shadows come from CloudPool, which hands back sprites whose move has finished before it creates
 * new ones.
 */
package org.lorlaza.jewelroad.logic.controller.env;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Stack;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.modifier.IModifier;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.entity.CloudSettings;
import org.lorlaza.jewelroad.entity.sprite.ScaledSprite;
import org.lorlaza.jewelroad.logic.controller.entity.HeroAnimationController;
import org.lorlaza.jewelroad.logic.layout.ScreenContentManager;
import org.lorlaza.jewelroad.resources.ResourceManager;

public class CloudController implements IConstants {
  /**
   * Background cloud from the previous pass, kept so it is detached only once the next one starts
   * moving.
   */
  private Sprite prevTlCloud;
  private Sprite timeLineCloud;
  /**
   * True from the moment a pass launches board clouds until the next background cloud is created,
   * so each pass triggers at most one attack.
   */
  private boolean cloudsOnBoard = false;
  /**
   * Raised once per board cloud spawned and lowered when that cloud's move ends, so it counts
   * clouds still crossing.
   */
  private int activeBoardClouds = 0;
  private List<Sprite[]> boardClouds = new LinkedList<Sprite[]>();
  private CloudPool cloudPool = new CloudPool();
  /**
   * Sprites are pushed here when their move ends and stay attached to their layer, so reuse only
   * needs a new y and a new move.
   */
  private class CloudPool {
    Stack<Sprite> cloudStack = new Stack<Sprite>();
    Stack<Sprite> cloudShStack = new Stack<Sprite>();

    void release(Sprite cloud){
      cloudStack.push(cloud);
    }

    void releaseSh(Sprite cloudSh){
      cloudShStack.push(cloudSh);
    }
    Sprite[] getCloud(int startX, float startY) {
      Sprite[] newCloud = new ScaledSprite[2];
      if (cloudStack.size() > 0){
        newCloud[0] = cloudStack.pop();
        newCloud[0].setY(startY);
      }else {
        newCloud[0] = new ScaledSprite(startX, startY, ResourceManager.getInstance().getCloudTextureRegion(),
                ScreenContentManager.getScreenContentManager().getVertexBufferObjectManager());
        newCloud[0].setAnchorCenter(0, 0);
        ScreenContentManager.getScreenContentManager().getCloudLayer().attachChild(newCloud[0]);
      }
      // 15 to 24 seconds, shared by cloud and shadow so the pair crosses in step to x -150.
      final int duration = new Random().nextInt(10) + 15;
      newCloud[0].registerEntityModifier(
              new MoveXModifier(duration, startX, -150, new IEntityModifier.IEntityModifierListener() {
                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}

                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                  activeBoardClouds--;
                  release((Sprite)pItem);
                }
              }));
      if (cloudShStack.size() > 0){
        newCloud[1] = cloudShStack.pop();
        // Keeps a reused shadow at the same 80-unit offset below the cloud as a new one.
        newCloud[1].setY(startY - 80);
      }else {
        // The shadow sits 80 units below the cloud.
        newCloud[1] = new ScaledSprite(startX, startY - 80, ResourceManager.getInstance().getCloudShTextureRegion(),
              ScreenContentManager.getScreenContentManager().getVertexBufferObjectManager());
        newCloud[1].setAnchorCenter(0, 0);
        ScreenContentManager.getScreenContentManager().getCloudShLayer().attachChild(newCloud[1]);
      }
      newCloud[1].registerEntityModifier(
              new MoveXModifier(duration, startX, -150, new IEntityModifier.IEntityModifierListener() {
                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}

                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                  cloudPool.releaseSh((Sprite)pItem);
                }
              }));
      return newCloud;
    }
  }

  public CloudController(final CloudSettings settings) {
    // Nothing further happens when settings are missing or the frequency is zero, so no clouds
    // ever appear.
    initNextTimeLineCloud(settings);
  }

  private void initNextTimeLineCloud(final CloudSettings settings){
    if (settings == null || settings.getCloudFrequencySec() == 0){
      // clouds are turned off
      return;
    }
    if (timeLineCloud != null) {
      prevTlCloud = timeLineCloud;
    }
    cloudsOnBoard = false;
    // Created at x 1060 to 1209 and y 1314; the move below runs it from x 960 to -100 over
    // getCloudSpeed seconds.
    timeLineCloud = new ScaledSprite(960 + new Random().nextInt(150) + 100,
        1314,
        ResourceManager.getInstance().getCloudTextureRegion(),
        ScreenContentManager.getScreenContentManager().getVertexBufferObjectManager());
    timeLineCloud.registerEntityModifier(
        new MoveXModifier(settings.getCloudSpeed(),
            960,
            -100, new IEntityModifier.IEntityModifierListener() {
          @Override
          public void onModifierStarted(IModifier<IEntity> iModifierIEntity, IEntity iEntity) {
            if(prevTlCloud != null) {
              // The finished cloud stays at -100 through the delay and is removed here, when its
              // successor starts moving.
              prevTlCloud.detachSelf();
            }
          }
          @Override
          public void onModifierFinished(IModifier<IEntity> iModifierIEntity, IEntity iEntity) {
            // Waiting getCloudFrequencySec seconds after a pass and then recursing keeps the cycle
            // going while the entity updates.
            timeLineCloud.registerEntityModifier(new DelayModifier(settings.getCloudFrequencySec(),
                new IEntityModifier.IEntityModifierListener() {
                  @Override
                  public void onModifierStarted(IModifier<IEntity> iModifierIEntity, IEntity iEntity) {
                  }

                  @Override
                  public void onModifierFinished(IModifier<IEntity> iModifierIEntity, IEntity iEntity) {
                    initNextTimeLineCloud(settings);
                  }
                }));
          }
        }) {
          @Override
          public void onManagedUpdate(float pSecondsElapsed, IEntity entity) {
            // the timeline cloud passing the hero starts the attack on the board
            if (!cloudsOnBoard && entity.getX() < HeroAnimationController.getInstance().getHeroCurrentX()) {
              activateBoardCloudAttack(settings);
            }
            // The super call advances the move; the hero check above runs first on each frame.
            super.onManagedUpdate(pSecondsElapsed, entity);
          }
        });
    timeLineCloud.setScale(0.7f);
    timeLineCloud.setAnchorCenter(0,0);
    ScreenContentManager.getScreenContentManager().getBgLayer().attachChild(timeLineCloud);
  }

  private void activateBoardCloudAttack(CloudSettings settings){
    // clouds are turned off
    if (settings == null){
      return;
    }
    // Set before spawning so later frames of the same pass skip the attack.
    cloudsOnBoard = true;
    // The result falls between min and max, both included.
    final int numberOfClouds = settings.getMinCloudsOnBoard() +
        new Random().nextInt(settings.getMaxCloudsOnBoard() - settings.getMinCloudsOnBoard() + 1);
    // Exactly one cloud, picked at random, enters at x 960; the rest trail by up to 299 units.
    final int firstCloudIndex = new Random().nextInt(numberOfClouds);

    for(int i=0; i<numberOfClouds; i++){
      final int minY = 100;
      final int totalYRange = 1134 -minY;
      // The y range 100 to 1134 is cut into equal bands, one per cloud, with the top 30 units of
      // each band left free; for 2 clouds this gives y in 100..586 and 617..1103.
      float startYMin = minY + (float) totalYRange*i/numberOfClouds;
      float startYMax = startYMin + totalYRange/numberOfClouds - 30;
      final float startY = startYMin + new Random().nextInt((int)(startYMax - startYMin));
      final int startX;
      if (i == firstCloudIndex){
        startX = 960;
      }else {
        startX = 960 + new Random().nextInt(300);
      }
      // The returned pair is not kept here; the pool gets both sprites back when their moves end.
      cloudPool.getCloud(startX, startY);
      activeBoardClouds++;
    }

  }
}
