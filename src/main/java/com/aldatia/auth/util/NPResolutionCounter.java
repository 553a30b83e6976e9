package com.aldatia.auth.util;

import android.os.Bundle;

public class NPResolutionCounter {
	/** Board ratio long side : short side = 3 : 2 */
	private static final int RATIO_LONG = 3;
	private static final int RATIO_SHORT = 2;

	/**
	 * Size of the SDK board dialog on a screen: the largest 3:2 box within 90% of each side.
	 * @param type unused
	 * @param longSide screen long side
	 * @param shortSide screen short side
	 * @return Bundle with int "bannerlongside" and "bannershortside"
	 */
	public static Bundle countbannerratio(String type, int longSide, int shortSide) {
		// Example: a 1920x1080 screen gives a 1728x972 maximum. Since 1728*2 > 972*3, the short
		// side is the limit and the board is 1458x972.
		int maxLong = longSide * 9 / 10;
		int maxShort = shortSide * 9 / 10;
		int bannerLong;
		int bannerShort;
		// Cross-multiplying tests maxLong/maxShort <= 3/2 without dividing. When it is true, the
		// long side is the limit.
		if (maxLong * RATIO_SHORT <= maxShort * RATIO_LONG) {
			bannerLong = maxLong;
			bannerShort = maxLong * RATIO_SHORT / RATIO_LONG;
		} else {
			bannerShort = maxShort;
			bannerLong = maxShort * RATIO_LONG / RATIO_SHORT;
		}
		Bundle b = new Bundle();
		b.putInt("bannerlongside", bannerLong);
		b.putInt("bannershortside", bannerShort);
		return b;
	}
}
