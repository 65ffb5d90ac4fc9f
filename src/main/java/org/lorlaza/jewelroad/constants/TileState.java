/*
 * Lists the six states a board tile can be in.
 */
package org.lorlaza.jewelroad.constants;

public enum TileState {

	STATE_NORMAL, STATE_KILLED, STATE_FALL_FINISH, STATE_DEAD, STATE_TODESTROY, STATE_TOREVEAL
}
