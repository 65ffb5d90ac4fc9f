/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity.text;

import org.andengine.entity.Entity;
import org.andengine.entity.shape.IShape;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A text entity. "\n" starts a new line. Nothing is rendered, so the size is an estimate from the
 * character count: {@value #CHARACTER_WIDTH} units per character of the longest line and
 * {@value #LINE_HEIGHT} units per line.
 * <p>
 * The capacity is the maximum character count when one is given, otherwise the initial text's
 * length; a longer text (in any constructor or in setText) is refused with an
 * IllegalArgumentException.
 */
public class Text extends Entity implements IShape {
    static final float CHARACTER_WIDTH = 20;
    static final float LINE_HEIGHT = 40;

    private final IFont mFont;
    private final int mCharactersMaximum;
    private final TextOptions mTextOptions;
    private CharSequence mText;
    private int mBlendFunctionSource;
    private int mBlendFunctionDestination;

    public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final VertexBufferObjectManager pVertexBufferObjectManager) {
        this(pX, pY, pFont, pText, pText.length(), null, pVertexBufferObjectManager);
    }

    public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final int pCharactersMaximum,
            final VertexBufferObjectManager pVertexBufferObjectManager) {
        this(pX, pY, pFont, pText, pCharactersMaximum, null, pVertexBufferObjectManager);
    }

    public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final TextOptions pTextOptions,
            final VertexBufferObjectManager pVertexBufferObjectManager) {
        this(pX, pY, pFont, pText, pText.length(), pTextOptions, pVertexBufferObjectManager);
    }

    public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final int pCharactersMaximum,
            final TextOptions pTextOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY);
        this.mFont = pFont;
        this.mCharactersMaximum = pCharactersMaximum;
        // The options are only kept and lines are not aligned, unlike AndEngine, where the
        // HorizontalAlign shifts each line.
        this.mTextOptions = pTextOptions;
        this.setText(pText);
    }

    public CharSequence getText() {
        return this.mText;
    }

    public void setText(final CharSequence pText) {
        if (pText == null) {
            throw new IllegalArgumentException("pText must not be null");
        }
        if (pText.length() > this.mCharactersMaximum) {
            throw new IllegalArgumentException("Text of " + pText.length() + " characters exceeds the capacity of " + this.mCharactersMaximum
                    + " characters: \"" + pText + "\"");
        }
        this.mText = pText;

        int lines = 1;
        int longestLine = 0;
        int currentLine = 0;
        for (int i = 0; i < pText.length(); i++) {
            if (pText.charAt(i) == '\n') {
                lines++;
                currentLine = 0;
            } else {
                currentLine++;
                longestLine = Math.max(longestLine, currentLine);
            }
        }
        // The font plays no part here; AndEngine measures each line with the font's glyphs.
        this.mWidth = longestLine * CHARACTER_WIDTH;
        this.mHeight = lines * LINE_HEIGHT;
    }

    @Override
    public void setBlendFunction(final int pBlendFunctionSource, final int pBlendFunctionDestination) {
        this.mBlendFunctionSource = pBlendFunctionSource;
        this.mBlendFunctionDestination = pBlendFunctionDestination;
    }
}
