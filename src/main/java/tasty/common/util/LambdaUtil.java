/*
 * Small functional helpers: flatMap mappers that turn a type check or an Optional into a stream of
 * zero or one element, and collectors into presized lists, into two lists split by a predicate and
 * into fixed-size batches. A builder and a field-equality predicate round it out. The split and
 * batch collectors use mutable accumulators whose combine step appends the second side into the
 * first, keeping encounter order when a parallel stream merges them.
 */
package tasty.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Producer, consumer and combinator utility functions
 */
public enum LambdaUtil {
    $;

    @GwtIncompatible
    public static <B, T extends B> Function<B, Stream<T>> equalsType(final Class<T> type) {
        // Elements of the type pass through cast and others vanish; null gives an empty stream,
        // since isInstance is false for it.
        return instance -> type.isInstance(instance) ? Stream.of(type.cast(instance)) : Stream.empty();
    }

    public static <B, T> Function<B, Stream<T>> optional(Function<B, Optional<T>> mapper) {
        return mapper.andThen(LambdaUtil::optionalToStream);
    }

    public static <T> Stream<T> optionalToStream(Optional<T> optional) {
        return optional.isPresent() ? Stream.of(optional.get()) : Stream.empty();
    }

    /** Collector into an ArrayList presized to the source collection's size */
    public static <T> Collector<T, ?, List<T>> toArrayList(Collection<?> source) {
        // Only the source's size is read, as the initial capacity.
        return toArrayList(source.size());
    }

    public static <T> Collector<T, ?, List<T>> toArrayList(int capacity) {
        return Collectors.toCollection(() -> new ArrayList<>(capacity));
    }

    /** Creates an instance and applies the builder to it */
    public static <T> T build(Supplier<T> constructor, Consumer<T> builder) {
        T instance = constructor.get();
        builder.accept(instance);
        return instance;
    }

    /**
     * Objects.equals makes a null field match a null value.
     */
    public static <T, V> Predicate<T> fieldEquals(Function<T, V> getter, V value) {
        return a -> {
            final V field = getter.apply(a);
            return Objects.equals(field, value);
        };
    }

    public static class SplitterResult<T> {
        public final List<T> matched;
        public final List<T> unmatched;

        public SplitterResult() {
            this(
                    new ArrayList<>(),
                    new ArrayList<>()
            );
        }

        public SplitterResult(List<T> matched, List<T> unmatched) {
            this.matched = matched;
            this.unmatched = unmatched;
        }

        /**
         * Appends into this result's own lists and returns it, so merge changes this instance
         * rather than building a new one.
         */
        public SplitterResult<T> merge(SplitterResult<T> other) {
            this.matched.addAll(other.matched);
            this.unmatched.addAll(other.unmatched);
            return this;
        }
    }

    public static <T> Collector<T, SplitterResult<T>, SplitterResult<T>> split(Predicate<T> predicate) {
        return Collector.of(
                SplitterResult::new,
                (result, entry) -> {
                    // Each element lands in exactly one list, in encounter order.
                    final List<T> list = predicate.test(entry) ? result.matched : result.unmatched;
                    list.add(entry);
                },
                SplitterResult::merge
        );
    }

    public static class BatchAcc<T> {
        private final int maxBatchSize;
        private final List<List<T>> batches;

        private List<T> batch;

        public BatchAcc(int maxBatchSize) {
            this.maxBatchSize = maxBatchSize;
            batches = new ArrayList<>();
            batch = new ArrayList<>(maxBatchSize);
        }

        public void add(T entry) {
            batch.add(entry);
            // A batch closes when it reaches exactly maxBatchSize, so a maximum of 3 over 7
            // entries gives batches of 3, 3 and 1.
            if (batch.size() == maxBatchSize) {
                batches.add(batch);
                batch = new ArrayList<>(maxBatchSize);
            }
        }

        public BatchAcc<T> combine(BatchAcc<T> other) {
            // The other's entries come after this side's partial batch; re-adding them one entry
            // at a time keeps their order and the batch-size rule.
            other.batches.forEach(otherBatch -> otherBatch.forEach(this::add));
            other.batch.forEach(this::add);
            return this;
        }

        public List<List<T>> finish() {
            // The partial last batch is kept only if non-empty, so an empty stream gives an empty
            // list rather than one empty batch.
            if (!batch.isEmpty()) {
                batches.add(batch);
            }
            return batches;
        }
    }

    public static <T> Collector<T, BatchAcc<T>, List<List<T>>> intoBatches(int maxBatchSize) {
        return Collector.of(
                () -> new BatchAcc<>(maxBatchSize),
                BatchAcc::add,
                BatchAcc::combine,
                BatchAcc::finish
        );
    }
}
