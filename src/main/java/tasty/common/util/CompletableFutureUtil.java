/*
 * Static helpers for CompletableFuture: ready completed and failed futures, waiting on many
 * futures at once, and running a function over a collection all at once, with a cap on how many
 * run together, or one after another. The capped and sequential runners each keep a private state
 * object that hands out inputs by index and clears each slot as it is taken. Each state object
 * holds the end future that the caller receives and completes it itself. Later steps in both
 * runners are scheduled on the given executor rather than run inline on the completing thread.
 */
package tasty.common.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Utility for CompletableFuture class
 */
public enum CompletableFutureUtil {
    $;

    @SuppressWarnings("unchecked")
    public static <T> Function<T, CompletableFuture<?>> withExceptionHandling(final Function<T, CompletableFuture<?>> function) {
        return t -> {
            try {
                return function.apply(t);
            } catch (Throwable e) {
                return exceptionalFuture(e);
            }
        };
    }

    /**
     * One shared lambda serves every type, since it ignores its input and returns null.
     */
    @SuppressWarnings("unchecked")
    private static final Function<?, Void> TO_VOID = o -> null;

    @SuppressWarnings("unchecked")
    public static <T> Function<T, Void> toVoid() {
        return (Function<T, Void>) TO_VOID;
    }

    public static <T> CompletableFuture<Void> toVoid(CompletableFuture<T> typedFuture) {
        return typedFuture.thenApply(toVoid());
    }

    public static <T> CompletableFuture<T> exceptionalFuture(Throwable e) {
        CompletableFuture<T> future = new CompletableFuture<>();
        future.completeExceptionally(e);
        return future;
    }

    public static <T> CompletableFuture<Optional<T>> optionalEmpty() {
        return CompletableFuture.completedFuture(Optional.empty());
    }

    public static <T> CompletableFuture<T> nullSuccess() {
        return CompletableFuture.completedFuture(null);
    }

    public static <T> CompletableFuture<List<T>> allOfResults(Collection<CompletableFuture<T>> futures) {
        // The list is filled with nulls first so each callback can set its own index; results come
        // out in the collection's iteration order, not completion order. If any input fails, its
        // thenAccept stage and so the returned future fail too.
        List<T> results = new ArrayList<>(futures.size());
        List<CompletableFuture<Void>> voidFutures = new ArrayList<>(futures.size());
        int i = 0;
        for (CompletableFuture<T> future : futures) {
            results.add(null);
            int capture = i;
            CompletableFuture<Void> voidFuture = future.thenAccept(result -> results.set(capture, result));
            voidFutures.add(voidFuture);
            i++;
        }
        return CompletableFutureUtil.allOf(voidFutures)
                .thenApply(v -> results);
    }

    @SafeVarargs
    public static <T> CompletableFuture<T[]> allOfResults(Class<T> type, CompletableFuture<T>... futures) {
        // The array is created reflectively because a generic array cannot be built from T; with
        // no futures, CompletableFuture.allOf completes at once and the array is empty.
        T[] results = (T[]) Array.newInstance(type, futures.length);
        CompletableFuture[] voidFutures = new CompletableFuture[futures.length];
        for (int i = 0; i < futures.length; i++) {
            int capture = i;
            CompletableFuture<Void> voidFuture = futures[i].thenAccept(result -> results[capture] = result);
            voidFutures[capture] = voidFuture;
        }
        return CompletableFuture.allOf(voidFutures).thenApply(v -> results);
    }

    public static <T> CompletableFuture<Void> allOf(Collection<CompletableFuture<T>> futures) {
        // Below 20 futures the standard allOf is used, which also handles an empty collection by
        // completing at once.
        if (futures.size() < 20) {
            CompletableFuture<?>[] array = futures.toArray(new CompletableFuture[futures.size()]);
            return CompletableFuture.allOf(array);
        }

        // Large collections: count completions instead of building one big allOf
        AtomicInteger countDown = new AtomicInteger(futures.size());
        CompletableFuture<Void> end = new CompletableFuture<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        BiConsumer<T, Throwable> biConsumer = (t, throwable) -> {
            // Keep the first failure, so that end fails as CompletableFuture.allOf does.
            if (null != throwable) {
                failure.compareAndSet(null, throwable);
            }
            // Only the callback that brings the count to zero touches end, after every input has
            // finished, failed ones included; with 25 inputs that is the 25th callback.
            if (countDown.decrementAndGet() < 1) {
                if (null == failure.get()) {
                    end.complete(null);
                } else {
                    end.completeExceptionally(failure.get());
                }
            }
        };
        for (CompletableFuture<T> future : futures) {
            future.whenComplete(biConsumer);
        }
        return end;
    }


    public static <T, R> CompletableFuture<List<R>> allOf(
            Collection<T> inputs,
            Function<T, CompletableFuture<R>> consumer
    ) {
        // Every input is passed to the function at once, with no limit on how many run together.
        // Once all have finished, join cannot block and yields results in input order; if any
        // failed, the returned future fails before the join runs.
        final List<CompletableFuture<R>> futures =
                inputs.stream().map(consumer)
                        .collect(Collectors.toCollection(() -> new ArrayList<>(inputs.size())));
        return CompletableFutureUtil.allOf(futures)
                .thenApply(v -> futures.stream().map(CompletableFuture::join).collect(LambdaUtil.toArrayList(futures)));
    }
    /**
     * State of allOfParallelLimited: iter hands out input indices and completed counts finished
     * inputs, both atomically, since callbacks on executor threads call next concurrently.
     */
    private static class ParallelLimited<T, R> {
        final AtomicInteger iter = new AtomicInteger();
        final AtomicInteger completed = new AtomicInteger();
        Object[] queue;
        final Function<T, CompletableFuture<R>> consumer;
        final Executor executor;
        final CompletableFuture<Void> end = new CompletableFuture<>();

        ParallelLimited(Collection<T> inputs, Function<T, CompletableFuture<R>> consumer, Executor executor) {
            this.queue = inputs.toArray();
            this.consumer = consumer;
            this.executor = executor;
        }
        void next() {
            final int index = iter.getAndIncrement();
            // Past the last index there is nothing to start; end waits for every input instead.
            if (index >= queue.length) {
                return;
            }
            final T item = (T) queue[index];
            // The slot is cleared once taken so the array no longer keeps that input reachable.
            queue[index] = null;
            // The next item starts on the executor rather than on the completing thread. The
            // completion of the last input completes end, once.
            consumer.apply(item).whenCompleteAsync((r, throwable) -> {
                // The outcome is not inspected: a failed input counts as completed like a
                // successful one, and end completes normally either way.
                if (completed.incrementAndGet() == queue.length) {
                    end.complete(null);
                } else {
                    next();
                }
            }, executor);
        }
    }

    public static <T, R> CompletableFuture<Void> allOfParallelLimited(
            int parallelLimit,
            Collection<T> inputs,
            Function<T, CompletableFuture<R>> consumer,
            Executor executor
    ) {
        // Without this check end would never complete, since no input would ever finish to trigger
        // it.
        if (inputs.isEmpty()) {
            return CompletableFuture.completedFuture(null);
        }
        final ParallelLimited<T, R> handler = new ParallelLimited<>(inputs, consumer, executor);
        // Each finishing input starts the next, so at most parallelLimit run together. With a
        // limit of 3 and 10 inputs, indices 0 to 2 start here and index 3 starts when the first of
        // them finishes.
        for (int i=0; i<Math.min(parallelLimit, inputs.size()); i++) {
            handler.next();
        }
        return handler.end;
    }

    /**
     * Returns a callback for whenComplete that copies a stage's result or failure into end.
     */
    public static <T> BiConsumer<T, ? super Throwable> syncOnComplete(CompletableFuture<T> end) {
        return (res, err) -> {
            if (null == err) {
                end.complete(res);
            } else {
                end.completeExceptionally(err);
            }
        };
    }

    /**
     * State of processInSequence: only one input is in progress at a time, since each step starts
     * from the completion of the previous one, so iter can be a plain int. The handler itself is
     * the completion callback given to each stage.
     */
    private static class CompleteHandler<T> implements BiConsumer<Object, Throwable> {
        Object[] queue;
        int iter = 0;

        Function<T, CompletionStage<?>> processor;
        Executor executor;
        CompletableFuture<Void> end;

        private CompleteHandler(Collection<T> source, Function<T, CompletionStage<?>> processor, Executor executor, CompletableFuture<Void> end) {
            this.queue = source.toArray();
            this.processor = processor;
            this.executor = executor;
            this.end = end;
        }

        @Override
        public void accept(Object o, Throwable throwable) {
            // The first failure completes end exceptionally and the remaining inputs are never
            // processed.
            if (throwable == null) {
                processSequenceIter(this);
            } else {
                exceptionally(throwable);
            }
        }

        boolean hasNext() {
            return iter != queue.length;
        }

        // Unchecked cast because the type of the Collection corresponds to the function input type
        @SuppressWarnings("unchecked")
        T next() {
            T rtn = (T) queue[iter];
            queue[iter++] = null;
            return rtn;
        }

        void exceptionally(Throwable throwable) {
            // end is read into a local first because clear sets the field to null; clearing drops
            // the inputs, processor and executor once the sequence is over.
            CompletableFuture<Void> end = this.end;
            clear();
            end.completeExceptionally(throwable);
        }

        void complete() {
            CompletableFuture<Void> end = this.end;
            clear();
            end.complete(null);
        }

        void clear() {
            this.queue = null;
            this.processor = null;
            this.executor = null;
            this.end = null;
        }
    }


    public static <T> CompletableFuture<Void> processInSequence(Collection<T> source, Function<T, CompletionStage<?>> processor, Executor executor) {
        final CompletableFuture<Void> end = new CompletableFuture<>();
        final CompleteHandler<T> completeHandler = new CompleteHandler<>(source, processor, executor, end);
        // The first input is processed on the calling thread, later ones on the executor; an empty
        // source completes end at once.
        processSequenceIter(completeHandler);
        return end;
    }

    private static <T> void processSequenceIter(CompleteHandler<T> completeHandler) {
        if (!completeHandler.hasNext()) {
            completeHandler.complete();
            return;
        }
        final T entry = completeHandler.next();
        final CompletionStage<?> stage = completeHandler.processor.apply(entry);
        // A null stage cannot take a callback, so it becomes a failure of end.
        if (null == stage) {
            completeHandler.exceptionally(new NullPointerException("Processor returned null"));
        } else {
            stage.whenCompleteAsync(completeHandler, completeHandler.executor);
        }
    }
}
