/*
 * A checked exception for a TseHubService. Besides the message and an optional cause, it carries a
 * FailureData built from the same message and the treatment instructions.
 */
package net.selsania.korona.pos.fiskus.de.tse.service;

/**
 * A failure of a {@link TseHubService}, with what to do about it.
 */
public final class TseHubServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    private final FailureData failure;

    public TseHubServiceException(final String message, final ErrorRecoverTreatmentInstructions treatmentInstructions,
        final Throwable cause) {

        super(message, cause);
        // Built once here, so failure() returns the same object on every call.
        this.failure = FailureData.of(message, treatmentInstructions);
    }

    public TseHubServiceException(final String message, final ErrorRecoverTreatmentInstructions treatmentInstructions) {

        super(message);
        this.failure = FailureData.of(message, treatmentInstructions);
    }

    public FailureData failure() {

        return failure;
    }
}
