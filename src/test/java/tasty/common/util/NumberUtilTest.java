/*
 * Checks NumberUtil's tolerance-based comparisons for double and BigDecimal, its number
 * classification helpers, midpoint rounding and scale counting.
 */
package tasty.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class NumberUtilTest {

    @Test
    void comparesWithinTolerance() {
        // 0.1 + 0.2 evaluates to 0.30000000000000004 in double, but the default tolerance still
        // counts it as equal to 0.3.
        assertTrue(NumberUtil.isEqual(0.1 + 0.2, 0.3));
        assertFalse(NumberUtil.isEqual(1.0, 1.0 + 2e-9));
        // A difference exactly equal to the tolerance (1.5 − 1.0 = 0.5) is not equal, so the bound
        // is strict.
        assertFalse(NumberUtil.isEqual(1.0, 1.5, 0.5));
        // NaN is never equal, not even to NaN.
        assertFalse(NumberUtil.isEqual(Double.NaN, Double.NaN));
        // BigDecimal values compare by value, so a difference in scale alone does not matter.
        assertTrue(NumberUtil.isEqual(new BigDecimal("1.0"), new BigDecimal("1.00")));
        assertFalse(NumberUtil.isEqual(new BigDecimal("1"), new BigDecimal("1.1"), new BigDecimal("0.1")));

        assertTrue(NumberUtil.isZero(-1e-10));
        // As with isEqual, a value exactly at the tolerance does not count as zero.
        assertFalse(NumberUtil.isZero(0.5, 0.5));
        assertTrue(NumberUtil.isZero(new BigDecimal("1e-10")));
        assertFalse(NumberUtil.isZero(new BigDecimal("0.001")));
        assertTrue(NumberUtil.isLessThanZero(new BigDecimal("-0.001")));
        // Values within the zero tolerance are not treated as negative: −1e-10 counts as zero,
        // while −0.001 counts as negative.
        assertFalse(NumberUtil.isLessThanZero(new BigDecimal("-1e-10")));
    }

    @Test
    void bigDecimalCallsRefuseNull() {
        // Every BigDecimal overload refuses null with IllegalArgumentException, whichever argument
        // is null.
        assertThrows(IllegalArgumentException.class, () -> NumberUtil.isEqual(null, BigDecimal.ONE));
        assertThrows(IllegalArgumentException.class, () -> NumberUtil.isEqual(BigDecimal.ONE, null));
        assertThrows(IllegalArgumentException.class, () -> NumberUtil.isZero((BigDecimal) null));
        assertThrows(IllegalArgumentException.class, () -> NumberUtil.isLessThanZero(null));
    }

    @Test
    void classifiesNumbers() {
        assertTrue(NumberUtil.isValid(-2.5));
        // isValid rejects zero, including negative zero, and infinities; isReal accepts zero but
        // rejects NaN.
        assertFalse(NumberUtil.isValid(-0.0));
        assertFalse(NumberUtil.isValid(Double.POSITIVE_INFINITY));
        assertTrue(NumberUtil.isReal(0.0));
        assertFalse(NumberUtil.isReal(Double.NaN));
        assertTrue(NumberUtil.isNonZeroReal(0.1));
        // 1e-10 counts as zero, so it is not a non-zero real.
        assertFalse(NumberUtil.isNonZeroReal(1e-10));
        assertFalse(NumberUtil.isNonZeroReal(Double.NEGATIVE_INFINITY));
        // Parity works for negative numbers: −3 is odd.
        assertTrue(NumberUtil.isOdd(-3));
        assertFalse(NumberUtil.isEven(-3));
        assertTrue(NumberUtil.isEven(0));
        assertTrue(NumberUtil.isFractional(-2.5));
        assertFalse(NumberUtil.isFractional(2.0));
        // NaN counts as not fractional.
        assertFalse(NumberUtil.isFractional(Double.NaN));
    }

    @Test
    void roundsMidpointsAndScales() {
        // The double 2.675 lies just below 2.675, yet it rounds to 2.68, as the decimal midpoint
        // would.
        assertEquals(2.68, NumberUtil.round(2.675, 2));
        // Midpoints round away from zero: −2.5 becomes −3.0.
        assertEquals(-3.0, NumberUtil.round(-2.5, 0));
        assertEquals(1.5, NumberUtil.mid(1.0, 2.0));
        assertEquals(0, NumberUtil.getScale(2.0));
        assertEquals(2, NumberUtil.getScale(1.25));
        assertEquals(6, NumberUtil.getScale(1.0e-5));
        // The string form counts trailing zeros: "1.500" has scale 3, while the double 2.0 has
        // scale 0.
        assertEquals(3, NumberUtil.getScale("1.500"));
    }
}
