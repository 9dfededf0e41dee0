/*
 * Checks LambdaUtil's stream helpers: type filters and Optional flattening for flatMap, ArrayList
 * collectors, a build-then-configure helper, field-equality predicates, a two-way split collector
 * and fixed-size batching. The parallel cases check that the results match the sequential
 * encounter order.
 */
package tasty.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class LambdaUtilTest {

    @Test
    void filtersByTypeAndFlattensOptionals() {
        // Only exact Integer elements pass; 2.5 and the null element are dropped.
        List<Integer> integers = Stream.<Number>of(1, 2.5, null, 3)
                .flatMap(LambdaUtil.equalsType(Integer.class))
                .collect(Collectors.toList());
        assertEquals(Arrays.asList(1, 3), integers);

        List<String> present = Stream.of("a", "", "c")
                .flatMap(LambdaUtil.optional(s -> s.isEmpty() ? Optional.<String>empty() : Optional.of(s)))
                .collect(Collectors.toList());
        assertEquals(Arrays.asList("a", "c"), present);
        assertEquals(0, LambdaUtil.optionalToStream(Optional.empty()).count());
    }

    @Test
    void collectsIntoArrayList() {
        List<Integer> source = Arrays.asList(1, 2, 3);
        // Either overload, given a collection or an int, must collect the elements in order.
        assertEquals(source, source.stream().collect(LambdaUtil.toArrayList(source)));
        assertEquals(source, source.stream().collect(LambdaUtil.toArrayList(0)));
    }

    @Test
    void buildsAndMatchesOnAField() {
        // build creates the object, applies the consumer to it and returns that same object.
        StringBuilder built = LambdaUtil.build(StringBuilder::new, sb -> sb.append("built"));
        assertEquals("built", built.toString());

        Predicate<String> startsWithA = LambdaUtil.fieldEquals(s -> s.isEmpty() ? null : s.charAt(0), 'a');
        assertTrue(startsWithA.test("abc"));
        assertFalse(startsWithA.test("bcd"));
        // A null field compared with a null target counts as a match.
        assertTrue(LambdaUtil.<String, Character>fieldEquals(s -> null, null).test("x"));
    }

    @Test
    void splitsIntoMatchedAndUnmatched() {
        // On a parallel stream, both lists must keep encounter order: evens in matched, odds in
        // unmatched.
        LambdaUtil.SplitterResult<Integer> result = IntStream.range(0, 100).boxed().parallel()
                .collect(LambdaUtil.split(i -> i % 2 == 0));
        assertEquals(IntStream.range(0, 50).map(i -> i * 2).boxed().collect(Collectors.toList()), result.matched);
        assertEquals(IntStream.range(0, 50).map(i -> i * 2 + 1).boxed().collect(Collectors.toList()), result.unmatched);
    }

    @Test
    void intoBatchesOfParallelStreamKeepsSequentialOrder() {
        // 100 elements in batches of 3 make 34 batches, and the last one holds only 99.
        List<List<Integer>> sequential = IntStream.range(0, 100).boxed().collect(LambdaUtil.intoBatches(3));
        List<List<Integer>> parallel = IntStream.range(0, 100).boxed().parallel().collect(LambdaUtil.intoBatches(3));
        assertEquals(List.of(99), sequential.get(33));
        // A parallel stream must produce exactly the same batches as a sequential one.
        assertEquals(sequential, parallel);
    }
}
