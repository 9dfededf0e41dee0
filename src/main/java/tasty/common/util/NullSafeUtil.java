/*
 * Applies a function or action to a value only when it is not null, otherwise returning a default
 * or doing nothing.
 */
package tasty.common.util;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;

/**
 * Nullsafe util functions.
 */
public enum NullSafeUtil {
    $;

    public static <T> T orDefault(T nullable, T defaultValue) {
        return null != nullable ? nullable : defaultValue;
    }

    public static <T, R> R apply(T nullable, Function<T, R> function) {
        // A null input gives null.
        return apply(nullable, null, function);
    }

    public static <T, R> R apply(T nullable, R defaultValue, Function<T, R> function) {
        return null == nullable ? defaultValue : function.apply(nullable);
    }

    public static <T> double apply(T nullable, ToDoubleFunction<T> function) {
        // A null input gives NaN rather than 0.
        return apply(nullable, Double.NaN, function);
    }

    public static <T> double apply(T nullable, double defaultValue, ToDoubleFunction<T> function) {
        return null == nullable ? defaultValue : function.applyAsDouble(nullable);
    }

    public static <T> int apply(T nullable, ToIntFunction<T> function) {
        // A null input gives 0, the same as a real zero result.
        return apply(nullable, 0, function);
    }

    public static <T> int apply(T nullable, int defaultValue, ToIntFunction<T> function) {
        return null == nullable ? defaultValue : function.applyAsInt(nullable);
    }

    public static <T> void accept(T nullable, Consumer<T> consumer) {
        if (null == nullable) {
            return;
        }
        consumer.accept(nullable);
    }

    /**
     * The runnable receives no value; the argument is only checked for null.
     */
    public static <T> void accept(T nullable, Runnable runnable) {
        if (null == nullable) {
            return;
        }
        runnable.run();
    }
}
