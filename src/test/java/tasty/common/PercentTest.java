/*
 * Checks Percent's value semantics through its public API. The tests cover creation from decimal
 * or percent form, the shared ZERO, ONE, ONE_HUNDRED and NaN constants, the string form, ordering
 * and tolerant equality, arithmetic with null and zero operands, the factor conversions and their
 * range checks, and a Java serialization round trip. Each test builds its own values, so the tests
 * share no state and can run in any order.
 */
package tasty.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class PercentTest {

    @Test
    void fromDecimalAndFromPercentHoldBothForms() {
        // 12.5 percent must read back as decimal 0.125, so both accessors describe one stored
        // value.
        Percent fromPercent = Percent.fromPercent(12.5);
        assertEquals(0.125, fromPercent.getDecimal());
        assertEquals(12.5, fromPercent.getPercent());
        assertEquals(12.5, Percent.fromDecimal(0.125).getPercent());
        assertTrue(Percent.isPresent(fromPercent));
        assertTrue(fromPercent.isValid());

        // 1e-12 percent is far below any visible precision, and the factory is expected to return
        // the shared ZERO instance, checked by identity. The next line shows that ZERO does not
        // count as valid.
        assertSame(Percent.ZERO, Percent.fromPercent(1e-12));
        assertFalse(Percent.ZERO.isValid());
        // Decimal 0.01 and 1 percent must both resolve to the same ONE instance, not just to equal
        // values.
        assertSame(Percent.ONE, Percent.fromDecimal(0.01));
        assertSame(Percent.ONE, Percent.fromPercent(1));
        assertEquals(100.0, Percent.ONE_HUNDRED.getPercent());
        // A non-finite input, whether infinite or NaN, yields the NaN constant rather than a new
        // object.
        assertSame(Percent.NaN, Percent.fromDecimal(Double.POSITIVE_INFINITY));
        assertSame(Percent.NaN, Percent.fromPercent(Double.NaN));
        assertTrue(Percent.NaN.isNaN());
        assertFalse(Percent.isPresent(Percent.NaN));
        // isPresent accepts null and reports false, as it does for NaN.
        assertFalse(Percent.isPresent(null));
    }

    @Test
    void toStringRoundsHalfUpToTwoPlaces() {
        // 12.345 percent prints as 12.35%, with the midpoint rounded up, two decimals and a
        // percent sign.
        assertEquals("12.35%", Percent.fromPercent(12.345).toString());
        assertEquals("NaN%", Percent.NaN.toString());
    }

    @Test
    void comparesByValueWithNaNLast() {
        Percent five = Percent.fromPercent(5);
        Percent ten = Percent.fromPercent(10);
        List<Percent> list = new ArrayList<>(Arrays.asList(Percent.NaN, ten, five));
        // COMPARATOR orders by value and puts NaN after every number: [NaN, 10%, 5%] sorts to [5%,
        // 10%, NaN].
        list.sort(Percent.COMPARATOR);
        assertEquals(Arrays.asList(five, ten, Percent.NaN), list);
        // Under natural ordering a real value ranks above null.
        assertTrue(five.compareTo(null) > 0);

        assertEquals(five, Percent.fromDecimal(0.05));
        // Values built from the two forms must hash alike, or hash-based collections would treat
        // them as different keys.
        assertEquals(five.hashCode(), Percent.fromDecimal(0.05).hashCode());
        // Values within the 0.01 tolerance are equal, so a hash set finds one by the other.
        assertEquals(five, Percent.fromPercent(5.001));
        assertTrue(new HashSet<>(List.of(five)).contains(Percent.fromPercent(5.001)));
        assertNotEquals(five, ten);

        assertSame(five, Percent.min(five, ten));
        assertSame(ten, Percent.max(five, ten));
        // min and max follow the same ranking with NaN highest, so min skips NaN and max returns
        // it.
        assertSame(five, Percent.min(Percent.NaN, five));
        assertSame(Percent.NaN, Percent.max(five, Percent.NaN));
    }

    @Test
    void nullSafeComparatorSortsNullsWithNaNAfterNumbers() {
        Percent five = Percent.fromPercent(5);
        Percent minusOne = Percent.fromPercent(-1);
        List<Percent> list = new ArrayList<>(Arrays.asList(null, five, Percent.NaN, minusOne, null));
        // Nulls and NaN share the tail after the numbers. Only the first two positions are checked
        // by identity, because the three trailing entries all compare equal and their relative
        // order is not fixed.
        list.sort(Percent.NULL_SAFE_COMPARATOR);
        assertEquals(Arrays.asList(minusOne, five), list.subList(0, 2));
        for (Percent last : list.subList(2, 5)) {
            // Each trailing entry, whether null or NaN, must compare as a tie with NaN.
            assertEquals(0, Percent.NULL_SAFE_COMPARATOR.compare(last, Percent.NaN));
        }
    }

    @Test
    void arithmetic() {
        Percent ten = Percent.fromPercent(10);
        Percent five = Percent.fromPercent(5);
        // Multiplying by a plain number returns a double: 10% of 250 is 25.
        assertEquals(25.0, ten.multiply(250), 1e-9);
        // Percent times percent multiplies the decimals: 0.10 × 0.05 = 0.005, which is 0.5%.
        assertEquals(Percent.fromPercent(0.5), ten.multiply(five));
        // 0.10 / 0.05 = 2, which is 200%.
        assertEquals(Percent.fromPercent(200), ten.divide(five));
        assertEquals(Percent.fromPercent(15), Percent.add(ten, five));
        assertEquals(Percent.fromPercent(5), Percent.subtract(ten, five));
        assertEquals(Percent.fromPercent(-10), ten.negate());
        assertEquals(ten, Percent.fromPercent(-10).abs());
        // A value that is already non-negative comes back as the same instance.
        assertSame(ten, ten.abs());
    }

    @Test
    void divideByZeroOrNaNGivesNaN() {
        Percent ten = Percent.fromPercent(10);
        // Dividing by ZERO yields NaN, not an infinity or an exception.
        assertSame(Percent.NaN, ten.divide(Percent.ZERO));
        assertSame(Percent.NaN, ten.divide(Percent.NaN));
    }

    @Test
    void addAndSubtractSkipNullAndZero() {
        Percent ten = Percent.fromPercent(10);
        // In add, null and ZERO act as identity, and the other operand is returned by identity.
        assertSame(ten, Percent.add(ten, null));
        assertSame(ten, Percent.add(Percent.ZERO, ten));
        assertSame(ten, Percent.add(null, ten));
        // When neither operand carries a value, add returns null rather than ZERO.
        assertNull(Percent.add(null, Percent.ZERO));
        assertSame(ten, Percent.subtract(ten, Percent.ZERO));
        // subtract treats a null minuend as zero, so the result is the negation: 0 − 10% = −10%.
        assertEquals(Percent.fromPercent(-10), Percent.subtract(null, ten));
        assertEquals(Percent.fromPercent(-10), Percent.subtract(Percent.ZERO, ten));
    }

    @Test
    void factors() {
        // invert and toOpposite both give 1 − d here: 1 − (−0.2) = 1.2 and 1 − 0.3 = 0.7.
        assertEquals(Percent.fromDecimal(1.2), Percent.fromDecimal(-0.2).invert());
        assertEquals(Percent.fromDecimal(0.7), Percent.fromDecimal(0.3).toOpposite());
        // Both factors give 1 + d: 5% becomes 105%, and −20% becomes 80%.
        assertEquals(Percent.fromPercent(105), Percent.fromPercent(5).toIncreaseFactor());
        assertEquals(Percent.fromPercent(80), Percent.fromPercent(-20).toAdjustmentFactor());
    }

    @Test
    void factorsRejectOutOfRangeValues() {
        // invert signals an out-of-range value such as 1.5, or NaN, by throwing
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> Percent.fromDecimal(1.5).invert());
        assertThrows(IllegalStateException.class, () -> Percent.NaN.invert());
        // The other conversions signal the same cases by returning NaN: toOpposite of 1.5,
        // toIncreaseFactor of a negative value, and anything applied to NaN.
        assertSame(Percent.NaN, Percent.fromDecimal(1.5).toOpposite());
        assertSame(Percent.NaN, Percent.fromPercent(-5).toIncreaseFactor());
        assertSame(Percent.NaN, Percent.NaN.toAdjustmentFactor());
        // ZERO maps to ZERO here, not to a 100% factor.
        assertSame(Percent.ZERO, Percent.ZERO.toIncreaseFactor());
    }

    @Test
    void survivesSerialization() throws Exception {
        Percent percent = Percent.fromPercent(12.5);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(percent);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            Percent read = (Percent) in.readObject();
            assertEquals(0.125, read.getDecimal());
            assertEquals(12.5, read.getPercent());
        }
    }
}
