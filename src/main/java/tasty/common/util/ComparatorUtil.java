/*
 * Builds comparators that order elements by an extracted key, putting null keys last; the enum
 * serves only as a holder for static methods.
 */
package tasty.common.util;

import java.util.Comparator;
import java.util.function.Function;

/**
 * Comparator utility functions
 */
public enum ComparatorUtil {
    /**
     * With one constant and no constructor, the enum cannot be instantiated anywhere else, and the
     * static methods need no instance.
     */
    $;

    /**
     * Compares by the extracted key in its natural order. The extractor sees every element, null
     * included, so it can map null to a key; a null key sorts after all others.
     */
    public static <T, U extends Comparable<? super U>> Comparator<T> nullsLast(Function<? super T, ? extends U> keyExtractor) {
        return Comparator.comparing(keyExtractor, Comparator.nullsLast(Comparator.naturalOrder()));
    }
}
