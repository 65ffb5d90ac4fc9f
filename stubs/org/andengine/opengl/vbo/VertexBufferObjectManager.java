/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.opengl.vbo;

/** Nothing is drawn here: vertex buffers are only passed along. */
public class VertexBufferObjectManager {
}
