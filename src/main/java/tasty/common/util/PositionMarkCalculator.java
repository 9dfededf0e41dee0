/*
 * Works out one mark price for a position from quote data, with separate rules for equity options,
 * future options, equities, futures and other instruments. Both option entry points end in
 * calculateForOption and pass it a lazily run test of whether the spread is tight enough to mark
 * at the mid. The equity test compares the bid-ask width with the ask, and the future test counts
 * ticks between bid and ask. Equity and future marks instead clamp the last price into the bid-ask
 * range. No state is kept, and every method works only on its arguments.
 */
package tasty.common.util;

import java.util.function.BooleanSupplier;

public enum PositionMarkCalculator {
    $;

    /**
     * Default largest bid-ask spread, in ticks, at which a future option is still marked at its
     * mid.
     */
    private static final double FUTURE_OPTION_MARK_TICK_WIDTH = 10d;

    public static double calculateForEquityOption(final double bid,
                                                  final double ask,
                                                  final double mid,
                                                  final double fallbackMark,
                                                  final double bidSize,
                                                  final double askSize) {
        // The supplier runs only if calculateForOption gets past its earlier checks, so the spread
        // test is skipped when those checks already decide the mark.
        return calculateForOption(bid, ask, mid, fallbackMark, bidSize, askSize, () -> shouldUseMidForEquityOption(bid, ask));
    }

    public static double calculateForFutureOption(final double bid,
                                                  final double ask,
                                                  final double mid,
                                                  final double fallbackMark,
                                                  final double bidSize,
                                                  final double askSize,
                                                  final double tickSize) {
        return calculateForFutureOption(bid, ask, mid, fallbackMark, bidSize, askSize, tickSize, FUTURE_OPTION_MARK_TICK_WIDTH);
    }

    public static double calculateForFutureOption(final double bid,
                                                  final double ask,
                                                  final double mid,
                                                  final double fallbackMark,
                                                  final double bidSize,
                                                  final double askSize,
                                                  final double tickSize,
                                                  final double markTickWidth) {
        return calculateForOption(bid, ask, mid, fallbackMark, bidSize, askSize, () -> shouldUseMidForFutureOption(bid, bidSize,
                                                                                                                   ask, askSize,
                                                                                                                   tickSize, markTickWidth));
    }

    static boolean shouldUseMidForEquityOption(final double bid,
                                               final double ask) {
        // A zero ask would make the ratio below divide by zero, so the mid is rejected instead.
        if (NumberUtil.isZero(ask)) {
            return false;
        }

        // If either the bid-ask width is at most 50% of the ask or the
        // width itself is at most 0.20, use the midpoint
        final double bidAskWidth = ask - bid;
        // For example, bid 1.00 and ask 3.00 give width 2.00 and ratio 0.667, and both limits
        // fail, so the mid is not used.
        final double askRatio = bidAskWidth / ask;
        return askRatio <= 0.50 || bidAskWidth <= 0.20;
    }

    static boolean shouldUseMidForFutureOption(final double bid,
                                               final double bidSize,
                                               final double ask,
                                               final double askSize,
                                               final double tickSize,
                                               final double markTickWidth) {
        // With no size on either side, or a NaN or infinite tick size, the spread is not measured
        // and the mid is rejected.
        if (NumberUtil.isZero(bidSize) || NumberUtil.isZero(askSize) || !NumberUtil.isReal(tickSize)) {
            return false;
        }

        // Spread rounded to the nearest whole tick; for example, bid 1.00, ask 1.50 and tick 0.05
        // give 10 ticks, which meets the default width of 10, so the mid is used.
        final double tickWidth = Math.round((ask - bid) / tickSize);
        return tickWidth <= markTickWidth;
    }

    /**
     * if the mid is tight enough, return the midpoint. Otherwise, return the fallback mark price if it is within the
     * bid-ask range. Otherwise, return the ask if the fallback price is higher than the ask, and the bid if the fallback
     * price is below
     *
     * @param  bid
     * @param  ask
     * @param  mid
     * @param  fallbackMark
     * @param  bidSize
     * @param  askSize
     * @param  shouldUseMid
     * @return
     */
    static double calculateForOption(final double bid,
                                     final double ask,
                                     final double mid,
                                     final double fallbackMark,
                                     final double bidSize,
                                     final double askSize,
                                     final BooleanSupplier shouldUseMid) {
        // With both mark and mid effectively zero, the ask is used when there is ask size and the
        // bid otherwise.
        if (NumberUtil.isZero(fallbackMark) && NumberUtil.isZero(mid)) {
            if (askSize > 0) {
                return ask;
            }

            return bid;
        }

        // A NaN or infinite fallback mark yields the mid whatever the spread is.
        if (!NumberUtil.isReal(fallbackMark)) {
            return mid;
        }

        // Unusable sizes leave the spread test and the clamping below without a basis, so the
        // fallback mark is returned as it is.
        if (!NumberUtil.isReal(bidSize) || !NumberUtil.isReal(askSize)) {
            return fallbackMark;
        }

        if (shouldUseMid.getAsBoolean()) {
            return mid;
        }

        // Clamping to a side happens only when that side has size; for example, bid 2.00, ask 2.50
        // and fallback 3.00 with ask size 5 give 2.50.
        if (fallbackMark > ask && askSize > 0) {
            return ask;
        }

        if (fallbackMark < bid && bidSize > 0) {
            return bid;
        }

        return fallbackMark;
    }

    public static double calculateForEquity(final double bid, final double ask, double last) {
        // The last price is floored at 0.01, which also replaces a NaN.
        if (Double.isNaN(last) || last < 0.01) {
            last = 0.01;
        }

        if (Double.isNaN(bid) && Double.isNaN(ask)) {
            return last;
        }

        final double positiveBid;
        // A missing or sub-cent side becomes 0.01, so one absent side still lets the last price be
        // clamped against the other.
        if (Double.isNaN(bid) || bid < 0.01) {
            positiveBid = 0.01;
        } else {
            positiveBid = bid;
        }

        final double positiveAsk;
        if (Double.isNaN(ask) || ask < 0.01) {
            positiveAsk = 0.01;
        } else {
            positiveAsk = ask;
        }

        // For example, bid 10.00, ask 10.50 and last 11.00 give 10.50.
        if (last < positiveBid) {
            return positiveBid;
        }

        if (last > positiveAsk) {
            return positiveAsk;
        }

        return last;
    }

    public static double calculateForFuture(final double bid, final double ask, final double mid, final double last) {
        // Without a last price the mid is returned, and it may itself be NaN.
        if (Double.isNaN(last)) {
            return mid;
        }

        // Each side clamps only when it is present, so a NaN bid or ask leaves that bound open.
        if (!Double.isNaN(bid) && last < bid) {
            return bid;
        }

        if (!Double.isNaN(ask) && last > ask) {
            return ask;
        }

        return last;
    }

    public static double calculateOther(final double mid, final double last) {
        // The mid is preferred, and the last price is used only when the mid is NaN.
        return Double.isNaN(mid) ? last : mid;
    }
}
