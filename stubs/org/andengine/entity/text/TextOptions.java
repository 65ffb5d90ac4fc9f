/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity.text;

import org.andengine.util.adt.align.HorizontalAlign;

public class TextOptions {
    /**
     * Only the alignment is kept, unlike AndEngine, whose options also hold auto-wrap and leading.
     */
    private final HorizontalAlign mHorizontalAlign;

    public TextOptions(final HorizontalAlign pHorizontalAlign) {
        this.mHorizontalAlign = pHorizontalAlign;
    }

    HorizontalAlign getHorizontalAlign() {
        return this.mHorizontalAlign;
    }
}
