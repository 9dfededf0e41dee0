/*
 * Checks the CompletableFutureUtil helpers for wrapping thrown exceptions, ready-made futures,
 * combining many futures in input order, bounded parallel runs and strictly sequential processing.
 * Async work runs on a four-thread pool held by the test instance and shut down after each test.
 * Every wait goes through failureOf or a get with a five-second limit, so a future that never
 * completes fails the test instead of hanging the build.
 */
package tasty.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CompletableFutureUtilTest {

    /**
     * JUnit creates a new test instance for each test method by default, so each test gets a fresh
     * pool.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    @AfterEach
    void shutdown() {
        // shutdownNow interrupts any task that is still running, so a stuck task cannot outlive
        // its test.
        executor.shutdownNow();
    }

    private static Throwable failureOf(CompletableFuture<?> future) {
        // Waits for the future to fail and returns the underlying cause. A future that hangs
        // throws TimeoutException, which does not match ExecutionException, so assertThrows fails.
        return assertThrows(ExecutionException.class, () -> future.get(5, TimeUnit.SECONDS)).getCause();
    }

    @Test
    void withExceptionHandlingTurnsAThrowIntoAFailedFuture() {
        IllegalStateException failure = new IllegalStateException("thrown");
        // A function that throws must yield a failed future instead of propagating the exception
        // to the caller of apply.
        CompletableFuture<?> future = CompletableFutureUtil.<String>withExceptionHandling(s -> {
            throw failure;
        }).apply("input");
        // The failure must be the exact thrown instance, not wrapped in another exception.
        assertSame(failure, failureOf(future));
        assertSame(failure, failureOf(CompletableFutureUtil.exceptionalFuture(failure)));
    }

    @Test
    void readyMadeAndVoidFutures() throws Exception {
        // The function form ignores its argument and returns null; the future form completes with
        // null once its source completes.
        assertNull(CompletableFutureUtil.<String>toVoid().apply("ignored"));
        assertNull(CompletableFutureUtil.toVoid(CompletableFuture.completedFuture("value")).get(5, TimeUnit.SECONDS));
        assertEquals(Optional.empty(), CompletableFutureUtil.optionalEmpty().get(5, TimeUnit.SECONDS));
        assertNull(CompletableFutureUtil.nullSuccess().get(5, TimeUnit.SECONDS));
    }

    @Test
    void allOfResultsKeepInputOrder() throws Exception {
        List<CompletableFuture<Integer>> many = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            many.add(new CompletableFuture<>());
        }
        // The combined future is created before any input completes, so it must wait for all 25 of
        // them.
        CompletableFuture<List<Integer>> manyResults = CompletableFutureUtil.allOfResults(many);
        // The inputs complete in reverse order, so the expected [0..24] shows that results follow
        // input order, not completion order.
        for (int i = 24; i >= 0; i--) {
            many.get(i).complete(i);
        }
        assertEquals(IntStream.range(0, 25).boxed().collect(Collectors.toList()), manyResults.get(5, TimeUnit.SECONDS));

        CompletableFuture<String> first = new CompletableFuture<>();
        // The class argument lets the helper build a String[]. The first input completes only
        // after the call, so the array must still wait for it.
        CompletableFuture<String[]> array = CompletableFutureUtil.allOfResults(String.class, first, CompletableFuture.completedFuture("b"));
        first.complete("a");
        assertArrayEquals(new String[] {"a", "b"}, array.get(5, TimeUnit.SECONDS));

        // allOf maps each input to a future and collects the results in input order: 1, 2, 3
        // become 10, 20, 30.
        CompletableFuture<List<Integer>> applied = CompletableFutureUtil.allOf(Arrays.asList(1, 2, 3),
                i -> CompletableFuture.supplyAsync(() -> i * 10, executor));
        assertEquals(Arrays.asList(10, 20, 30), applied.get(5, TimeUnit.SECONDS));
    }

    @Test
    void allOfManyFailsWhenOneFails() {
        List<CompletableFuture<Integer>> futures = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            futures.add(new CompletableFuture<>());
        }
        CompletableFuture<List<Integer>> results = CompletableFutureUtil.allOfResults(futures);
        IllegalStateException failure = new IllegalStateException("failed");
        // Index 3 fails before the others. The later complete(3) is a no-op because a
        // CompletableFuture completes only once.
        futures.get(3).completeExceptionally(failure);
        for (int i = 0; i < 25; i++) {
            futures.get(i).complete(i);
        }
        assertSame(failure, failureOf(results));
    }

    @Test
    void allOfParallelLimitedWaitsForEveryInputWithinTheLimit() throws Exception {
        // One slow 300 ms task among short ones: if the call returned early, done would hold fewer
        // than five entries.
        List<Integer> sleeps = Arrays.asList(10, 300, 10, 10, 10);
        ConcurrentLinkedQueue<Integer> done = new ConcurrentLinkedQueue<>();
        AtomicInteger running = new AtomicInteger();
        AtomicInteger mostRunning = new AtomicInteger();

        CompletableFutureUtil.allOfParallelLimited(2, sleeps, ms -> CompletableFuture.runAsync(() -> {
            // Records the highest number of tasks executing at once. The pool has four threads, so
            // any excess over the limit of 2 would show up here.
            mostRunning.accumulateAndGet(running.incrementAndGet(), Math::max);
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which shutdownNow in teardown may set while a task
                // is sleeping.
                Thread.currentThread().interrupt();
            }
            done.add(ms);
            running.decrementAndGet();
        }, executor), executor).get(5, TimeUnit.SECONDS);

        assertEquals(sleeps.size(), done.size());
        // At most two tasks ran at the same time, even though more threads were available.
        assertTrue(mostRunning.get() <= 2);
    }

    @Test
    void processInSequenceRunsInOrder() throws Exception {
        // A plain ArrayList is enough only if the calls never overlap, which sequential processing
        // is expected to ensure.
        List<Integer> seen = new ArrayList<>();
        CompletableFutureUtil.processInSequence(Arrays.asList(1, 2, 3),
                i -> CompletableFuture.runAsync(() -> seen.add(i), executor), executor).get(5, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(1, 2, 3), seen);
    }

    @Test
    void processInSequenceStopsAtFirstFailureOrNullStage() {
        List<Integer> seen = new ArrayList<>();
        IllegalStateException failure = new IllegalStateException("2 failed");
        CompletableFuture<Void> failed = CompletableFutureUtil.processInSequence(Arrays.asList(1, 2, 3), i -> {
            seen.add(i);
            return i == 2 ? CompletableFutureUtil.exceptionalFuture(failure) : CompletableFuture.completedFuture(i);
        }, executor);
        assertSame(failure, failureOf(failed));
        // Input 3 is never passed to the function after input 2 fails.
        assertEquals(Arrays.asList(1, 2), seen);

        seen.clear();
        CompletableFuture<Void> nullStage = CompletableFutureUtil.processInSequence(Arrays.asList(1, 2, 3), i -> {
            seen.add(i);
            // A function that returns null instead of a stage must make the result fail with a
            // NullPointerException and stop further processing.
            return i == 1 ? null : CompletableFuture.completedFuture(i);
        }, executor);
        assertInstanceOf(NullPointerException.class, failureOf(nullStage));
        assertEquals(Arrays.asList(1), seen);
    }

    @Test
    void syncOnCompletePassesTheOutcomeOn() throws Exception {
        CompletableFuture<String> success = new CompletableFuture<>();
        // syncOnComplete returns a callback for whenComplete that copies the value, or the
        // failure, into the target future.
        CompletableFuture.completedFuture("value").whenComplete(CompletableFutureUtil.syncOnComplete(success));
        assertEquals("value", success.get(5, TimeUnit.SECONDS));

        IllegalStateException failure = new IllegalStateException("failed");
        CompletableFuture<String> failed = new CompletableFuture<>();
        CompletableFutureUtil.<String>exceptionalFuture(failure).whenComplete(CompletableFutureUtil.syncOnComplete(failed));
        assertSame(failure, failureOf(failed));
    }
}
