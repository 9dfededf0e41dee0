/*
 * Represents a percentage as an immutable pair of a fraction and its percent form (0.25 and 25),
 * with a shared NaN instance standing for a missing or invalid value. Outside code gets instances
 * from the constants or from fromDecimal and fromPercent. Those two factories turn infinite and
 * NaN input into NaN and return the shared ZERO and ONE instances for those values. Ordering goes
 * by the fraction, while equals compares the percent form within a tolerance. The arithmetic
 * methods build each result through the factories, so results follow the same rules.
 */
package tasty.common;

import androidx.annotation.Nullable;

import com.google.errorprone.annotations.Immutable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsType;

import tasty.common.util.ComparatorUtil;
import tasty.common.util.NumberUtil;

/**
 * Simple immutable object that can track NaN (invalid value)<br/>
 * Holds the value both as a decimal and as a percent, using double.
 */
@Immutable
@JsType
public final class Percent implements Comparable<Percent>, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both fields are NaN; isNaN checks only the fraction, and toString prints this instance as
     * NaN%.
     */
    public static final Percent NaN = new Percent(Double.NaN, Double.NaN);

    public static final Percent ZERO = new Percent(0.0D, 0.0D);

    /**
     * ONE is one percent, with fraction 0.01, not a fraction of one; ONE_HUNDRED is the one
     * holding the fraction 1.0.
     */
    public static final Percent ONE = new Percent(0.01D, 1.0D);
    public static final Percent ONE_HUNDRED = new Percent(1.0D, 100.0D);

    /**
     * False for null as well as for NaN; an infinite value cannot get here through the factories,
     * which map it to NaN.
     */
    public static boolean isPresent(Percent percent) {
        return null != percent && !percent.isNaN();
    }

    /**
     * Derives the percent form by multiplying by 100, so 0.25 gives 25.0. The ONE check is an
     * exact double comparison, so only an input of exactly 0.01 reuses that instance.
     */
    public static Percent fromDecimal(double decimal) {
        if (Double.isInfinite(decimal)) {
            return NaN;
        }
        if (Double.isNaN(decimal)) {
            return NaN;
        }
        if (NumberUtil.isZero(decimal)) {
            return ZERO;
        }
        if (decimal == ONE.getDecimal()) {
            return ONE;
        }
        return new Percent(decimal, decimal * 100.0D);
    }

    /**
     * Mirror of fromDecimal that divides by 100, so 25.0 gives a fraction of 0.25; only an input
     * of exactly 1.0 returns ONE.
     */
    public static Percent fromPercent(double percent) {
        if (Double.isInfinite(percent)) {
            return NaN;
        }
        if (Double.isNaN(percent)) {
            return NaN;
        }
        if (NumberUtil.isZero(percent)) {
            return ZERO;
        }
        if (percent == ONE.getPercent()) {
            return ONE;
        }
        return new Percent(percent / 100.0D, percent);
    }

    public static final Comparator<Percent> COMPARATOR = Percent::compareTo;
    public static final Comparator<Percent> NULL_SAFE_COMPARATOR = ComparatorUtil.nullsLast(percent -> null == percent ? NaN : percent);

    private final double decimal;
    private final double percent;

    /**
     * Callers must pass two fields that agree, the fraction times 100 being the percent form,
     * since getters, equals and ordering each read only one of them.
     */
    private Percent(double decimal, double percent) {
        this.decimal = decimal;
        this.percent = percent;
    }

    public double getDecimal() {
        return decimal;
    }

    public double getPercent() {
        return percent;
    }

    public boolean isNaN() {
        return Double.isNaN(decimal);
    }

    public boolean isValid() {
        return NumberUtil.isValid(decimal);
    }

    /**
     * Double.compare places NaN above every number and counts two NaNs as equal; a null argument
     * sorts below any instance.
     */
    @Override
    public int compareTo(Percent o) {
        if (null == o) {
            return 1;
        }
        return Double.compare(decimal, o.decimal);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Percent that = (Percent) o;
        // The tolerance applies to the percent form, so 0.01 here is 0.0001 as a fraction.
        return NumberUtil.isEqual(percent, that.percent, 0.01D);
    }

    @Override
    public int hashCode() {
        // equals accepts a 0.01 percent difference, and such steps chain from any value to any
        // other, so only a hash that ignores the value agrees with it. NaN equals no number.
        return Boolean.hashCode(isNaN());
    }

    /**
     * Scales a plain number by the fraction, so 25% of 200 gives 50.0; the JS name keeps this
     * overload apart from multiply(Percent), as JavaScript has no overloading.
     */
    @JsMethod(name = "multiplyDouble")
    public double multiply(double other) {
        return decimal * other;
    }

    public Percent multiply(Percent other) {
        // Multiplies the fractions, so 50% of 50% gives 25%.
        return Percent.fromDecimal(this.decimal * other.decimal);
    }

    public Percent divide(Percent other) {
        // Any divisor equal to ZERO under the tolerant equals gives NaN; otherwise 25% divided by
        // 50% gives a fraction of 0.5, which is 50%.
        if (other.isNaN() || ZERO.equals(other)) return NaN;
        return Percent.fromDecimal(this.decimal / other.decimal);
    }

    public Percent invert() {
        // Negatives are accepted, so 30% gives 70% and -20% gives 120%; NaN fails the comparison
        // and throws like a value above 100%.
        if (this.decimal <= 1) {
            return Percent.fromDecimal(1 - this.decimal);
        } else {
            throw new IllegalStateException("Cannot invert " + this);
        }
    }

    @Override
    public String toString() {
        if (this.isNaN()) {
            return "NaN%";
        }
        // BigDecimal.valueOf works from the shortest decimal text of the double, so 12.345 rounds
        // half up to 12.35%.
        return BigDecimal.valueOf(percent).setScale(2, RoundingMode.HALF_UP) + "%";
    }

    public Percent toOpposite() {
        // Other values must lie between 0% and 100%; 30% gives 70%.
        if (ZERO.equals(this)) {
            return ZERO;
        }
        if (!this.isValid() || this.decimal < 0 || this.decimal > 1) {
            return NaN;
        }
        return fromDecimal(1 - this.decimal);
    }

    public Percent toIncreaseFactor() {
        // Turns a non-negative rate into a growth factor, so 5% gives 105%; a negative rate gives
        // NaN.
        if (ZERO.equals(this)) {
            return ZERO;
        }
        if (!this.isValid() || this.decimal < 0) {
            return NaN;
        }
        return fromDecimal(1 + this.decimal);
    }

    public Percent toAdjustmentFactor() {
        // Like toIncreaseFactor but accepting negative rates, so -5% gives 95%.
        if (ZERO.equals(this)) {
            return ZERO;
        }
        if (!this.isValid()) {
            return NaN;
        }
        return Percent.fromDecimal(1 + this.decimal);
    }

    public Percent negate() {
        if (ZERO.equals(this)) {
            return ZERO;
        }
        if (!this.isValid()) {
            return NaN;
        }
        return Percent.fromDecimal(-this.decimal);
    }

    public static Percent min(Percent one, Percent two) {
        // Ties return the first argument. A null first argument throws; a null second one compares
        // below, so min returns the null and max returns the first.
        return one.compareTo(two) <= 0 ? one : two;
    }

    public static Percent max(Percent one, Percent two) {
        return one.compareTo(two) >= 0 ? one : two;
    }

    @Nullable
    public static Percent add(Percent one, Percent two) {
        // A null or ZERO operand returns the other unchanged, so two nulls give null; otherwise
        // percent forms are summed, 10% plus 5% giving 15%.
        if (null == two || two.equals(ZERO)) {
            return one;
        } else if (null == one || one.equals(ZERO)) {
            return two;
        } else {
            return Percent.fromPercent(one.getPercent() + two.getPercent());
        }
    }
    @Nullable
    public static Percent subtract(Percent one, Percent two) {
        if (null == two || two.equals(ZERO)) {
            // With the first operand null or ZERO the result is the negated second, so ZERO minus
            // 5% gives -5%; 10% minus 5% gives 5%.
            return one;
        } else if (null == one || one.equals(ZERO)) {
            return two.negate();
        } else {
            return Percent.fromPercent(one.getPercent() - two.getPercent());
        }
    }

    public Percent abs() {
        if (ZERO.equals(this)) {
            return ZERO;
        }
        if (!this.isValid()) {
            return NaN;
        }
        if (this.decimal < 0) {
            return Percent.fromDecimal(Math.abs(this.decimal));
        } else {
            return this;
        }
    }
}
