package app.util;

import android.net.wifi.ScanResult;

import java.util.Comparator;

// Orders scan results by the absolute value of their signal level.
final class ScanResultComparator implements Comparator<ScanResult> {
	/**
	 * Levels are negative dBm, so a smaller absolute value is a stronger signal and ascending
	 * order puts the strongest network first.
	 */
	@Override
	public final int compare(ScanResult first, ScanResult second) {
		int i = Math.abs(first.level);
		int j = Math.abs(second.level);
		if (i > j) {
			return 1;
		} else if (i == j) {
			return 0;
		} else {
			return -1;
		}
	}
}
