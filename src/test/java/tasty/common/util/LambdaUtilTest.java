package tasty.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class LambdaUtilTest {

    @Test
    void intoBatchesOfParallelStreamKeepsSequentialOrder() {
        List<List<Integer>> sequential = IntStream.range(0, 100).boxed().collect(LambdaUtil.intoBatches(3));
        List<List<Integer>> parallel = IntStream.range(0, 100).boxed().parallel().collect(LambdaUtil.intoBatches(3));
        assertEquals(List.of(99), sequential.get(33));
        assertEquals(sequential, parallel);
    }
}
