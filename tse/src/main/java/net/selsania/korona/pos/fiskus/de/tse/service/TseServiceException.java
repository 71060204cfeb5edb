/*
 * Exception side of a TSE call result: it carries the TseData and the FailureData, takes
 * failure.message() as its message, and may wrap a non-null cause.
 */
package net.selsania.korona.pos.fiskus.de.tse.service;

import java.util.Objects;

public final class TseServiceException extends Exception implements TseServiceResult {

    private static final long serialVersionUID = -8253156036463831427L;

    private final FailureData failure;
    private final TseData tse;

    public TseServiceException(final Throwable cause, final TseData tse, final FailureData failure) {

        // failure.message() is evaluated first, so a null failure throws NullPointerException
        // here.
        super(failure.message(), Objects.requireNonNull(cause));
        this.tse = Objects.requireNonNull(tse);
        this.failure = failure;
    }

    public TseServiceException(final TseData tse, final FailureData failure) {

        super(failure.message());
        this.tse = Objects.requireNonNull(tse);
        this.failure = failure;
    }

    public FailureData failure() {

        return failure;
    }

    @Override
    public TseData tse() {

        return tse;
    }
}
