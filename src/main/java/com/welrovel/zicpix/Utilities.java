package com.welrovel.zicpix;

/**
 * Converts between a video's position in milliseconds and a 0 to 100 progress value.
 */
public class Utilities {

	public int getProgressPercentage(long currentDuration, long totalDuration) {
		if (totalDuration == 0) {
			return 0;
		}
		return (int) (currentDuration * 100 / totalDuration);
	}

	public int progressToTimer(int progress, int totalDuration) {
		return (int) ((long) progress * totalDuration / 100);
	}
}
