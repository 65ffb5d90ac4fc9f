/*
 * Animates a symbol entity on the board screen's test layer. It fades in while moving along
 * increasing Y, advances in three short steps, fades out on a final move, and then is detached
 * through the engine's update thread.
 */
package org.lorlaza.jewelroad.effects;

import java.util.Random;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.util.modifier.IModifier;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.screens.MainBoardScreen;

public class SymbolAnimationUtil implements IConstants {

    /**
     * The symbol is attached here, so the caller must pass an entity that has no parent. It starts
     * fully transparent at startX, startY.
     */
    public static void moveSymbolUp(final float startX, final float startY,
                                    final Entity symbol) {

        MainBoardScreen.getScm().getTestLayer().attachChild(symbol);
        symbol.setAlpha(0);

        symbol.setX(startX);
        symbol.setY(startY);

        // Y waypoints: with startY 100 they are 150, 180, 210, 240 and 290, for a total travel of
        // 190 units.
        float yStart = startY;
        float yFanfareEnd = yStart + 50;
        float yStep1_2 = yFanfareEnd + 30;
        float yStep2_3 = yStep1_2 + 30;
        float yStep3_end = yStep2_3 + 30;
        float yEnd = yStep3_end + 50;

        // First a random delay of 0.00 to 0.49 s from nextInt(50), then 0.3 + 3 × 0.2 + 0.3 = 1.2
        // s of motion. Symbols created in the same frame therefore start staggered.
        IEntityModifier move = new SequenceEntityModifier(
                new DelayModifier(0.01f * (new Random()).nextInt(50)),
                new ParallelEntityModifier(new AlphaModifier(0.3f, 0.0f, 1.0f), new MoveYModifier(0.3f, yStart, yFanfareEnd)),
                new MoveYModifier(0.2f, yFanfareEnd, yStep1_2),
                new MoveYModifier(0.2f, yStep1_2, yStep2_3),
                new MoveYModifier(0.2f, yStep2_3, yStep3_end),
                new ParallelEntityModifier(new AlphaModifier(0.3f, 1.0f, 0.0f), new MoveYModifier(0.3f, yStep3_end, yEnd, new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {


                        // Detaching is queued on the engine's update thread instead of being done
                        // directly inside the finish callback that this modifier is running.
                        MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                            @Override
                            public void run() {
                                symbol.detachSelf();
                            }
                        });
                    }
                }))


        );

        symbol.registerEntityModifier(move);
    }
}
