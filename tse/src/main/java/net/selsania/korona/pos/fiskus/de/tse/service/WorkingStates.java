/*
 * Immutable set of working states used for membership tests, streaming and printing; all and none
 * return shared instances holding every state and no state.
 */
package net.selsania.korona.pos.fiskus.de.tse.service;

import java.io.Serializable;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Stream;

import org.jspecify.annotations.NonNull;

public record WorkingStates(Collection<@NonNull WorkingState> set) implements Serializable {

    private static final WorkingStates ALL = new WorkingStates(EnumSet.allOf(WorkingState.class));

    private static final WorkingStates NONE = new WorkingStates(EnumSet.noneOf(WorkingState.class));

    public WorkingStates {

        // Set.copyOf makes an unmodifiable copy, drops duplicates and throws NullPointerException
        // on a null collection or element; its iteration order is unspecified, so stream and
        // toString order may vary.
        set = Set.copyOf(set);
    }

    public boolean contains(final WorkingState workingState) {

        return set.contains(workingState);
    }

    public Stream<@NonNull WorkingState> stream() {

        return set.stream();
    }

    public Set<@NonNull WorkingState> toSet() {

        return Set.copyOf(set);
    }

    @Override
    public String toString() {

        return set.toString();
    }

    public static WorkingStates all() {

        return ALL;
    }

    public static WorkingStates fromSet(final Set<@NonNull WorkingState> set) {

        return new WorkingStates(set);
    }

    public static WorkingStates none() {

        return NONE;
    }

    public static WorkingStates of(final WorkingState first) {

        return new WorkingStates(EnumSet.of(first));
    }

    /**
     * EnumSet.of takes the first state separately, so at least one state is always given.
     */
    public static WorkingStates of(final WorkingState first, @NonNull final WorkingState... rest) {

        return new WorkingStates(EnumSet.of(first, rest));
    }
}
