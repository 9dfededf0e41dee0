package tasty.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class PercentTest {

    @Test
    void nullSafeComparatorSortsNullsWithNaNAfterNumbers() {
        Percent five = Percent.fromPercent(5);
        Percent minusOne = Percent.fromPercent(-1);
        List<Percent> list = new ArrayList<>(Arrays.asList(null, five, Percent.NaN, minusOne, null));
        list.sort(Percent.NULL_SAFE_COMPARATOR);
        assertEquals(Arrays.asList(minusOne, five), list.subList(0, 2));
        for (Percent last : list.subList(2, 5)) {
            assertEquals(0, Percent.NULL_SAFE_COMPARATOR.compare(last, Percent.NaN));
        }
    }
}
