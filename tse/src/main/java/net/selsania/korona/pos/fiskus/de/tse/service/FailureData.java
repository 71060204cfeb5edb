/*
 * Carries a failure message and its recovery instruction, both non-null. Source, Sink and Mapping
 * handle them in the same order, message first and instruction second, and each change builds a
 * new instance.
 */
package net.selsania.korona.pos.fiskus.de.tse.service;

import java.io.Serializable;
import java.util.Objects;

import org.jspecify.annotations.NonNull;

public record FailureData(String message, ErrorRecoverTreatmentInstructions treatmentInstructions) implements Serializable {
    public FailureData {
        Objects.requireNonNull(message);
        Objects.requireNonNull(treatmentInstructions);
    }

    public static FailureData of(String message, ErrorRecoverTreatmentInstructions treatmentInstructions) {
        return new FailureData(message, treatmentInstructions);
    }

    /**
     * Empty message paired with NONE.
     */
    public static final FailureData IDENTITY = of("", ErrorRecoverTreatmentInstructions.NONE);

    public interface Source {
        String receiveMessage();

        ErrorRecoverTreatmentInstructions receiveTreatmentInstructions();
    }

    public interface Sink<T extends Sink<T>> {
        T flushMessage(String message);

        T flushTreatmentInstructions(ErrorRecoverTreatmentInstructions treatmentInstructions);
    }

    /**
     * Each flush call goes to the sink returned by the previous call, and the last sink is
     * returned.
     */
    public <T extends @NonNull Sink<T>> T flushTo(T sink) {
        return sink.flushMessage(this.message).flushTreatmentInstructions(this.treatmentInstructions);
    }

    /**
     * Reads the message before the instruction, because arguments are evaluated from left to
     * right.
     */
    public static FailureData receiveFrom(Source source) {
        return of(source.receiveMessage(), source.receiveTreatmentInstructions());
    }

    /**
     * Both methods default to returning their input, so an implementation overrides only the part
     * it changes; map applies them to build a new instance.
     */
    public interface Mapping {
        default String mapMessage(String value) {
            return value;
        }

        default ErrorRecoverTreatmentInstructions mapTreatmentInstructions(ErrorRecoverTreatmentInstructions value) {
            return value;
        }
    }

    public FailureData map(Mapping mapping) {
        return of(mapping.mapMessage(this.message), mapping.mapTreatmentInstructions(this.treatmentInstructions));
    }
}
