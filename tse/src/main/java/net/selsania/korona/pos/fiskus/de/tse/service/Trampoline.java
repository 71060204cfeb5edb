/*
 * Represents a computation as a chain of steps, so long or recursive chains run in a loop rather
 * than on the call stack. Done holds a finished value; More holds a supplier of the next step, and
 * run keeps calling resume until a Done appears. map and flatMap on a More add a deferred Bind
 * step, which reorders nested binds so that each resume does a bounded amount of work.
 */
package net.selsania.korona.pos.fiskus.de.tse.service;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jspecify.annotations.NonNull;

public interface Trampoline<T> {
    <U> Trampoline<U> flatMap(Function<? super T, ? extends @NonNull Trampoline<U>> function);

    T get();

    T getOrElse(T t);

    boolean isDone();

    boolean isMore();

    <U> Trampoline<U> map(Function<? super T, ? extends U> function);

    T orElseGet(Supplier<? extends T> supplier);

    Trampoline<T> resume();

    T run();

    public record Done<T>(T value) implements Trampoline<T> {
        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public boolean isMore() {
            return false;
        }

        /**
         * A finished value has no next step, so callers check isMore before calling resume.
         */
        @Override
        public Trampoline<T> resume() {
            throw new IllegalStateException();
        }

        @Override
        public T get() {
            return this.value;
        }

        @Override
        public T getOrElse(T alternative) {
            return this.value;
        }

        @Override
        public T orElseGet(Supplier<? extends T> alternative) {
            return this.value;
        }

        @Override
        public T run() {
            return this.value;
        }

        /**
         * Unlike More, map and flatMap here apply the function at once, on the caller's stack.
         */
        @Override
        public <U> Trampoline<U> map(Function<? super T, ? extends U> mapping) {
            return Trampoline.done(mapping.apply(this.value));
        }

        @Override
        public <U> Trampoline<U> flatMap(Function<? super T, ? extends @NonNull Trampoline<U>> mapping) {
            return mapping.apply(this.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.value);
        }
    }

    static <T> Trampoline<T> done(T value) {
        return new Done<>(value);
    }

    public record More<T>(Supplier<? extends @NonNull Trampoline<T>> calculation) implements Trampoline<T> {
        public More {
            Objects.requireNonNull(calculation);
        }

        @Override
        public boolean isDone() {
            return false;
        }

        @Override
        public boolean isMore() {
            return true;
        }

        /**
         * Runs exactly one step; a supplier that returns null fails here with
         * NullPointerException.
         */
        @Override
        public Trampoline<T> resume() {
            return Objects.requireNonNull(this.calculation.get());
        }

        /**
         * The value exists only after stepping, so get throws instead of evaluating; use run.
         */
        @Override
        public T get() {
            throw new IllegalStateException();
        }

        /**
         * Returns the alternative without evaluating any step.
         */
        @Override
        public T getOrElse(T alternative) {
            return alternative;
        }

        @Override
        public T orElseGet(Supplier<? extends T> alternative) {
            return alternative.get();
        }

        // Resumes iteratively until a result is reached, avoiding deep recursion.
        @Override
        public T run() {
            Trampoline<T> t = this;
            while (t.isMore()) {
                Trampoline<T> resumed = t.resume();
                t = resumed;
            }
            return t.get();
        }

        @Override
        public <U> Trampoline<U> map(Function<? super T, ? extends U> mapping) {
            return Trampoline.bind(this, value -> Trampoline.<U>done(mapping.apply(value)));
        }

        @Override
        public <U> Trampoline<U> flatMap(Function<? super T, ? extends @NonNull Trampoline<U>> mapping) {
            return Trampoline.bind(this, mapping);
        }

        @Override
        public String toString() {
            return "More[" + Objects.toString(this.calculation) + "]";
        }
    }

    static <T> Trampoline<T> more(Supplier<? extends @NonNull Trampoline<T>> calculation) {
        return new More<>(calculation);
    }

    /**
     * Builds the deferred step "source, then mapping". Bind.get handles three cases. A More whose
     * step is itself a Bind is rewritten from (m then f) then g to m then (f then g). A Done
     * source feeds its value to mapping. Any other More is resumed once and bound again. Each case
     * returns after one step and leaves the looping to run.
     */
    private static <A, B> Trampoline<B> bind(Trampoline<A> source,
            Function<? super A, ? extends @NonNull Trampoline<B>> mapping) {
        record Bind<X, Y>(Trampoline<X> source, Function<? super X, ? extends Trampoline<Y>> mapping)
                implements Supplier<Trampoline<Y>> {
            @Override
            public Trampoline<Y> get() {
                // Example: x.flatMap(f).flatMap(g) builds Bind(Bind(x, f), g), and this branch
                // turns it into Bind(x, v -> bind(f(v), g)). Left-nested chains become
                // right-nested, so no step has to descend through every outer Bind to reach x.
                if (this.source instanceof More<X> pending && pending.calculation() instanceof Bind<?, ?> inner) {
                    @SuppressWarnings("unchecked")
                    Bind<Object, X> nested = (Bind<Object, X>) inner;
                    return Trampoline.more(new Bind<Object, Y>(nested.source(),
                            value -> bind(nested.mapping().apply(value), this.mapping)));
                }
                if (this.source.isDone()) {
                    return this.mapping.apply(this.source.get());
                }
                return bind(this.source.resume(), this.mapping);
            }
        }
        return Trampoline.more(new Bind<A, B>(source, mapping));
    }

    /**
     * Applies transformation to this trampoline, so a conversion to another type can sit inside a
     * fluent call chain.
     */
    default <R> R transform(Function<? super Trampoline<T>, ? extends R> transformation) {
        return transformation.apply(this);
    }
}
