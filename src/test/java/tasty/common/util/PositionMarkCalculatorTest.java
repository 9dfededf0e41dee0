/*
 * Checks how PositionMarkCalculator picks a position mark from bid, ask, mid, mark or last and
 * size inputs for equity options, future options, equities, futures and other instruments. It
 * covers when the mid is used, how a mark is clamped into the bid-ask range, and which fallback
 * applies when inputs are zero, NaN or sizeless.
 */
package tasty.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PositionMarkCalculatorTest {

    @Test
    void equityOptionUsesTheMidWhenTheSpreadIsTight() {
        // A 0.60 spread from 1.00 to 1.60 is tight enough, so the mid 1.30 wins over the mark
        // 1.45.
        assertEquals(1.30, PositionMarkCalculator.calculateForEquityOption(1.00, 1.60, 1.30, 1.45, 10, 10));
        // Bid 0.10 and ask 1.00 are too wide, so the mark stands, clamped to the side with size.
        assertEquals(0.70, PositionMarkCalculator.calculateForEquityOption(0.10, 1.00, 0.55, 0.70, 10, 10));
        // A mark of 1.20 above the ask is clamped down to 1.00; a mark of 0.05 below the bid is
        // raised to 0.10.
        assertEquals(1.00, PositionMarkCalculator.calculateForEquityOption(0.10, 1.00, 0.55, 1.20, 10, 10));
        assertEquals(0.10, PositionMarkCalculator.calculateForEquityOption(0.10, 1.00, 0.55, 0.05, 10, 10));
        // With a zero fifth argument the mark 0.05 is not raised to the bid, because that side has
        // no size.
        assertEquals(0.05, PositionMarkCalculator.calculateForEquityOption(0.10, 1.00, 0.55, 0.05, 0, 10));
        // A zero ask never selects the mid, so the mark is clamped to it.
        assertEquals(0.0, PositionMarkCalculator.calculateForEquityOption(0.0, 0.0, 0.01, 0.05, 10, 10));
    }

    @Test
    void optionWithoutMarkOrRealInputs() {
        // With mark and mid both zero, the result is the ask while both sizes are present, and the
        // bid once the sixth argument is zero.
        assertEquals(1.60, PositionMarkCalculator.calculateForEquityOption(1.00, 1.60, 0.0, 0.0, 10, 5));
        assertEquals(1.00, PositionMarkCalculator.calculateForEquityOption(1.00, 1.60, 0.0, 0.0, 10, 0));
        // A NaN mark falls back to the mid 0.55, even on a wide spread.
        assertEquals(0.55, PositionMarkCalculator.calculateForEquityOption(0.10, 1.00, 0.55, Double.NaN, 10, 10));
        // A NaN fifth argument stops the mid from being chosen, so the mark 1.45 is returned.
        assertEquals(1.45, PositionMarkCalculator.calculateForEquityOption(1.00, 1.60, 1.30, 1.45, Double.NaN, 10));
    }

    @Test
    void futureOptionUsesTheMidWithinTheTickWidth() {
        // 10 ticks of 0.05 is within the default width; 50 ticks of 0.01 is not.
        assertEquals(2.25, PositionMarkCalculator.calculateForFutureOption(2.00, 2.50, 2.25, 2.40, 5, 5, 0.05));
        // A 0.50 spread with a 0.01 tick is 50 ticks, too wide by default, so the mark 2.40 is
        // kept.
        assertEquals(2.40, PositionMarkCalculator.calculateForFutureOption(2.00, 2.50, 2.25, 2.40, 5, 5, 0.01));
        // An explicit width of 50 ticks admits the 50-tick spread, so the width is inclusive and
        // the mid 2.25 is used.
        assertEquals(2.25, PositionMarkCalculator.calculateForFutureOption(2.00, 2.50, 2.25, 2.40, 5, 5, 0.01, 50));
        // A zero fifth argument, or a NaN tick size, keeps the mark rather than the mid.
        assertEquals(2.40, PositionMarkCalculator.calculateForFutureOption(2.00, 2.50, 2.25, 2.40, 0, 5, 0.05));
        assertEquals(2.40, PositionMarkCalculator.calculateForFutureOption(2.00, 2.50, 2.25, 2.40, 5, 5, Double.NaN));
    }

    @Test
    void equityClampsLastToTheQuote() {
        assertEquals(10.5, PositionMarkCalculator.calculateForEquity(10.0, 11.0, 10.5));
        assertEquals(10.0, PositionMarkCalculator.calculateForEquity(10.0, 11.0, 9.0));
        assertEquals(11.0, PositionMarkCalculator.calculateForEquity(10.0, 11.0, 12.0));
        // When no real price is usable, the result falls back to 0.01.
        assertEquals(0.01, PositionMarkCalculator.calculateForEquity(Double.NaN, Double.NaN, Double.NaN));
        // A NaN bid with a zero ask also gives 0.01, even though the last price is 5.0.
        assertEquals(0.01, PositionMarkCalculator.calculateForEquity(Double.NaN, 0.0, 5.0));
    }

    @Test
    void futureClampsLastToTheQuote() {
        // A NaN fourth argument falls back to the third, 100.5; a real fourth argument is clamped
        // into the bid-ask range.
        assertEquals(100.5, PositionMarkCalculator.calculateForFuture(100.0, 101.0, 100.5, Double.NaN));
        assertEquals(100.0, PositionMarkCalculator.calculateForFuture(100.0, 101.0, 100.5, 99.0));
        assertEquals(101.0, PositionMarkCalculator.calculateForFuture(100.0, 101.0, 100.5, 102.0));
        // With a NaN ask there is no range, so the fourth value 102 is returned unclamped.
        assertEquals(102.0, PositionMarkCalculator.calculateForFuture(100.0, Double.NaN, 100.5, 102.0));
    }

    @Test
    void otherUsesTheMidElseTheLast() {
        assertEquals(5.0, PositionMarkCalculator.calculateOther(5.0, 6.0));
        // A NaN first argument falls back to the second.
        assertEquals(6.0, PositionMarkCalculator.calculateOther(Double.NaN, 6.0));
    }
}
