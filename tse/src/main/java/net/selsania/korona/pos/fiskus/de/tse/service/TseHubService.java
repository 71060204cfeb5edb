package net.selsania.korona.pos.fiskus.de.tse.service;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.jspecify.annotations.NonNull;

/**
 * Finds the TSEs of one kind that can be reached, and opens a {@link TseService} for one of them.
 */
public interface TseHubService<T extends TseService> {

    /**
     * What a listing tells about one TSE.
     */
    record TseInfo(TseReference tseReference, String description, WorkingState workingState) implements Serializable {

        public TseInfo {
            Objects.requireNonNull(tseReference);
            Objects.requireNonNull(description);
            Objects.requireNonNull(workingState);
        }

        public TseInfo(final TseData tse, final WorkingState workingState) {
            this(tse.tseReference(), tse.description(), workingState);
        }
    }

    T createNewTse() throws UnsupportedOperationException, TseHubServiceException;

    boolean isCanCreateNewTse();

    List<@NonNull TseInfo> listAvailableTseInfos(WorkingStates workingStates) throws TseHubServiceException;

    /**
     * The service returned is open, and the caller closes it.
     */
    Optional<@NonNull T> queryTseServiceByReference(TseReference tseReference) throws TseHubServiceException;
}
