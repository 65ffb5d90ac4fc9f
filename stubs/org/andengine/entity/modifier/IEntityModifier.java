/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.IModifier;

public interface IEntityModifier extends IModifier<IEntity> {
    interface IEntityModifierListener {
        /** Once, on the first update of the modifier (again after each loop reset). */
        void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem);

        /** Once, on the update that completes it, after the final values are applied. */
        void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem);
    }
}
