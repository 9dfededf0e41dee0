package tasty.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CompletableFutureUtilTest {

    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    @AfterEach
    void shutdown() {
        executor.shutdownNow();
    }

    @Test
    void allOfParallelLimitedWaitsForEveryInputWithinTheLimit() throws Exception {
        List<Integer> sleeps = Arrays.asList(10, 300, 10, 10, 10);
        ConcurrentLinkedQueue<Integer> done = new ConcurrentLinkedQueue<>();
        AtomicInteger running = new AtomicInteger();
        AtomicInteger mostRunning = new AtomicInteger();

        CompletableFutureUtil.allOfParallelLimited(2, sleeps, ms -> CompletableFuture.runAsync(() -> {
            mostRunning.accumulateAndGet(running.incrementAndGet(), Math::max);
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            done.add(ms);
            running.decrementAndGet();
        }, executor), executor).get(5, TimeUnit.SECONDS);

        assertEquals(sleeps.size(), done.size());
        assertTrue(mostRunning.get() <= 2);
    }

    @Test
    void allOfManyFailsWhenOneFails() {
        List<CompletableFuture<Integer>> futures = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            futures.add(new CompletableFuture<>());
        }
        CompletableFuture<List<Integer>> results = CompletableFutureUtil.allOfResults(futures);
        IllegalStateException failure = new IllegalStateException("failed");
        futures.get(3).completeExceptionally(failure);
        for (int i = 0; i < 25; i++) {
            futures.get(i).complete(i);
        }
        ExecutionException thrown = assertThrows(ExecutionException.class, results::get);
        assertSame(failure, thrown.getCause());
    }
}
