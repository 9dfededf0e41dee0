package tasty.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A static only class for some common number utilities to reduce boilerplate code throughout the main logic.
 *
 */
public enum NumberUtil{
	$;
	/** A common EPS precision of 1e-9 (scale 9) to use between a double and zero. **/
	public static final double EPS = 1.0e-9;
	/**
	 * valueOf reads the decimal string, so this is exactly 1.0E-9.
	 */
	public static final BigDecimal BIG_DECIMAL_EPS = BigDecimal.valueOf(EPS);
	public static final BigDecimal NEGATIVE_BIG_DECIMAL_EPS = BIG_DECIMAL_EPS.negate();

	public static boolean isValid(double num) {
		// An exact zero, including -0.0, is invalid too, with no EPS tolerance.
		return num != 0 && !Double.isNaN(num) && !Double.isInfinite(num);
	}

	/**
	 * Return True if the double is a finite real number (actually a number and <em>not</em> infinite etc.)
	 *
	 * @param num
	 * @return
	 */
	public static boolean isReal(double num) {
		return !Double.isNaN(num) && !Double.isInfinite(num);
	}

	public static boolean isEqual(double first, double second) {
		return isEqual(first, second, EPS);
	}

	public static boolean isEqual(double first, double second, double eps) {
		// Strictly less than eps. Any NaN operand gives false.
		return Math.abs(first - second) < eps;
	}

	public static boolean isEqual(BigDecimal first, BigDecimal second) {
		return isEqual(first, second, BIG_DECIMAL_EPS);
	}

	public static boolean isEqual(BigDecimal first, BigDecimal second, BigDecimal eps) {
		if (null == first || null == second) {
			throw new IllegalArgumentException("Cannot compare null value");
		}
		BigDecimal diff = first.subtract(second)
		                       .abs();
		// compareTo ignores scale, so 1.0 and 1.00 are equal.
		return diff.compareTo(eps) < 0;
	}

	public static boolean isZero(double num) {
		return isZero(num, EPS);
	}
	public static boolean isZero(double num, double eps) {
		return Math.abs(num) < eps;
	}

	/**
	 * Is zero if the absolute value is less than {@link #BIG_DECIMAL_EPS}
	 * @param num
	 */
	public static boolean isZero(BigDecimal num) {
		if (null == num) {
			throw new IllegalArgumentException("Cannot compare null value");
		}
		return isEqual(num, BigDecimal.ZERO);
	}

	public static boolean isLessThanZero(BigDecimal num) {
		if (null == num) {
			throw new IllegalArgumentException("Cannot compare null value");
		}
		// Only values below -EPS count, so -1e-10 is not negative.
		return num.compareTo(NEGATIVE_BIG_DECIMAL_EPS) < 0;
	}

	/**
	 *
	 * Calculate the midpoint between the lower bound and the upper bound.
	 *
	 * @param lower
	 * @param upper
	 * @return
	 */
	public static double mid(double lower, double upper){
		return (lower + upper) / 2.0;
	}

	public static boolean isOdd(int num) {
		return !isEven(num);
	}

	public static boolean isEven(int num) {
		// Negative odd numbers give -1 here, so they are still not even.
		return 0 == num % 2;
	}

	/**
	 * Return true if the number {@link #isReal(double)} (and not {@link Double#NaN} etc.) and is not {@link #isZero(double)}.
	 * @param d
	 * @return
	 */
	public static boolean isNonZeroReal(final double d) {
		return !isZero(d) && isReal(d);
	}

	public static int getScale(double value) {
		return getScale(Double.toString(value));
	}

	/**
	 * Return the scale (number of decimal digits to the right of the decimal point) of a number as a String format.
	 * @param value
	 * @return
	 */
	public static int getScale(String value) {
		// Double.toString writes whole values as "2.0", which BigDecimal would read as scale 1, so
		// they are reported as 0. Forms like "1.0E-5" still reach BigDecimal and give scale 6.
		if (value.endsWith(".0")) {
			return 0;
		}
		BigDecimal bigDecimal = new BigDecimal(value);
		return bigDecimal.scale();
	}

	/**
	 * Round the value to the provided number of decimal places (half up).
	 * @param value
	 * @param places
	 * @return
	 */
	public static double round(final double value, final int places) {
		// valueOf goes through the shortest decimal string, so 2.675 rounds to 2.68 at 2 places.
		// HALF_UP moves ties away from zero: -2.5 becomes -3.0. NaN or infinite input throws.
		BigDecimal bigDecimal = BigDecimal.valueOf(value);
		bigDecimal = bigDecimal.setScale(places, RoundingMode.HALF_UP);
		return bigDecimal.doubleValue();
	}

	/**
	 * Return true if the value has a non-zero fractional remainder component when dividing by 1.0.
	 * @param value - double to test if it is fractional.
	 * @return false if the value is a discrete mathematical integral value (e.g. 2.0), otherwise true.
	 */
	public static boolean isFractional(final double value) {
		final double fractionalRemainder = value % 1.0;
		// The remainder keeps the dividend's sign (-2.5 % 1.0 is -0.5), hence both tests. -0.0,
		// NaN and infinities all give false.
		return fractionalRemainder > 0.0 || fractionalRemainder < -0.0;
	}
}
