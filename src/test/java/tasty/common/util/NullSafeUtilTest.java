/*
 * Checks NullSafeUtil's defaults and null-safe calls: a null input skips the function and yields
 * either a given default or a type-specific one, and the consumer and runnable forms run only for
 * non-null values.
 */
package tasty.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;

import org.junit.jupiter.api.Test;

class NullSafeUtilTest {

    @Test
    void defaultsAndNullSafeCalls() {
        String none = null;
        assertEquals("default", NullSafeUtil.orDefault(none, "default"));
        assertEquals("value", NullSafeUtil.orDefault("value", "default"));

        Function<String, String> upper = String::toUpperCase;
        ToDoubleFunction<String> doubleLength = String::length;
        ToIntFunction<String> intLength = String::length;
        assertEquals("VALUE", NullSafeUtil.apply("value", upper));
        // A null input returns null without calling the function.
        assertNull(NullSafeUtil.apply(none, upper));
        assertEquals("default", NullSafeUtil.apply(none, "default", upper));
        assertEquals(5.0, NullSafeUtil.apply("value", doubleLength));
        // With no default given, a null input yields NaN for the double form and 0 for the int
        // form.
        assertEquals(Double.NaN, NullSafeUtil.apply(none, doubleLength));
        assertEquals(-1.0, NullSafeUtil.apply(none, -1.0, doubleLength));
        assertEquals(5, NullSafeUtil.apply("value", intLength));
        assertEquals(0, NullSafeUtil.apply(none, intLength));
        assertEquals(-1, NullSafeUtil.apply(none, -1, intLength));

        List<String> accepted = new ArrayList<>();
        NullSafeUtil.accept("value", accepted::add);
        NullSafeUtil.accept(none, accepted::add);
        // The Runnable form uses the value only as a gate: it runs when the value is non-null and
        // does not receive the value.
        NullSafeUtil.accept("gate", () -> accepted.add("ran"));
        NullSafeUtil.accept(none, () -> accepted.add("not run"));
        assertEquals(List.of("value", "ran"), accepted);
    }
}
