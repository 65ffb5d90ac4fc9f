/*
 * Holds cloud parameters: spawn frequency in seconds, minimum and maximum clouds on the board, and
 * speed. They are exposed only through getters.
 */
package org.lorlaza.jewelroad.entity;

public class CloudSettings {
	
	private int cloudFrequencySec;
	private int minCloudsOnBoard;
	private int maxCloudsOnBoard;
	public int getCloudFrequencySec() {
		return cloudFrequencySec;
	}
	public int getMinCloudsOnBoard() {
		return minCloudsOnBoard;
	}
	public int getMaxCloudsOnBoard() {
		return maxCloudsOnBoard;
	}
	private int cloudSpeed;
	public int getCloudSpeed() {
		return cloudSpeed;
	}	

}
