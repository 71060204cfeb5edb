/*
 * Status snapshot made of version strings, usage levels (each a value against a limit), extra
 * key-value entries and a working state. The constructor rejects nulls and freezes the entry list.
 * Source and Sink move all ten components in declaration order, and Level formats itself with a
 * rounded percentage.
 */
package net.selsania.korona.pos.fiskus.de.tse.service;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.jspecify.annotations.NonNull;

public record StateData(String apiVersion, Level createdSignaturesLevel, String hardwareVersion, List<@NonNull InformationEntry> miscellaneousInformation, Level registeredClientsLevel, String softwareVersion, Level storedBytesLevel, String supportedTransactionUpdateVariants, Level unfinishedTransactionsLevel, WorkingState workingState) implements Serializable {

    /**
     * A count measured against a limit. A limit of 0 makes percent return 0 and makes toString
     * show only the value.
     */
    public record Level(long value, long limit) implements Serializable {
        public static final Level ZERO = new Level(0, 0);

        public static Level of(long current, long max) {
            return new Level(current, max);
        }

        private static BigDecimal decimalOf(long v) {
            return BigDecimal.valueOf(v);
        }

        public BigDecimal percent() {
            // Computes value * 100 / limit, rounded half up to a whole number: value 2 with limit
            // 3 gives 66.67, which becomes 67. The zero-limit check keeps divide from throwing
            // ArithmeticException.
            return this.limit == 0 ? BigDecimal.ZERO : decimalOf(this.value).multiply(decimalOf(100)).divide(decimalOf(this.limit), 0, RoundingMode.HALF_UP);
        }

        @Override
        public String toString() {
            // The root locale groups thousands with commas, so Level.of(1500, 3000) prints "1,500
            // / 3,000 [50%]".
            return toString(NumberFormat.getInstance(Locale.ROOT), "");
        }

        public String toString(NumberFormat format, String unit) {
            // The unit follows both numbers but not the percentage.
            return this.limit == 0 ? format.format(decimalOf(this.value)) + unit : format.format(decimalOf(this.value)) + unit + " / " + format.format(decimalOf(this.limit)) + unit + " [" + format.format(percent()) + "%]";
        }
    }

    public StateData {
        Objects.requireNonNull(apiVersion);
        Objects.requireNonNull(createdSignaturesLevel);
        Objects.requireNonNull(hardwareVersion);
        // List.copyOf yields an unmodifiable list, so later changes to the caller's list do not
        // reach this record. It throws NullPointerException for a null list or a null entry.
        miscellaneousInformation = List.copyOf(miscellaneousInformation);
        Objects.requireNonNull(registeredClientsLevel);
        Objects.requireNonNull(softwareVersion);
        Objects.requireNonNull(storedBytesLevel);
        Objects.requireNonNull(supportedTransactionUpdateVariants);
        Objects.requireNonNull(unfinishedTransactionsLevel);
        Objects.requireNonNull(workingState);
    }

    public interface Source {
        String receiveApiVersion();

        Level receiveCreatedSignaturesLevel();

        String receiveHardwareVersion();

        List<@NonNull InformationEntry> receiveMiscellaneousInformation();

        Level receiveRegisteredClientsLevel();

        String receiveSoftwareVersion();

        Level receiveStoredBytesLevel();

        String receiveSupportedTransactionUpdateVariants();

        Level receiveUnfinishedTransactionsLevel();

        WorkingState receiveWorkingState();
    }

    public interface Sink<T extends Sink<T>> {
        T flushApiVersion(String apiVersion);

        T flushCreatedSignaturesLevel(Level level);

        T flushHardwareVersion(String hardwareVersion);

        T flushMiscellaneousInformation(List<@NonNull InformationEntry> list);

        T flushRegisteredClientsLevel(Level level);

        T flushSoftwareVersion(String softwareVersion);

        T flushStoredBytesLevel(Level level);

        T flushSupportedTransactionUpdateVariants(String variants);

        T flushUnfinishedTransactionsLevel(Level level);

        T flushWorkingState(WorkingState workingState);
    }

    /**
     * Flushes the ten components in declaration order, each to the sink returned by the previous
     * call.
     */
    public <T extends @NonNull Sink<T>> T flushTo(T sink) {
        return sink.flushApiVersion(this.apiVersion).flushCreatedSignaturesLevel(this.createdSignaturesLevel).flushHardwareVersion(this.hardwareVersion).flushMiscellaneousInformation(this.miscellaneousInformation).flushRegisteredClientsLevel(this.registeredClientsLevel).flushSoftwareVersion(this.softwareVersion).flushStoredBytesLevel(this.storedBytesLevel).flushSupportedTransactionUpdateVariants(this.supportedTransactionUpdateVariants).flushUnfinishedTransactionsLevel(this.unfinishedTransactionsLevel).flushWorkingState(this.workingState);
    }

    public static StateData receiveFrom(Source source) {
        // Calls the source getters in component order, since arguments are evaluated from left to
        // right. The constructor then applies the same null checks and list copy as direct
        // construction.
        return new StateData(source.receiveApiVersion(), source.receiveCreatedSignaturesLevel(), source.receiveHardwareVersion(), source.receiveMiscellaneousInformation(), source.receiveRegisteredClientsLevel(), source.receiveSoftwareVersion(), source.receiveStoredBytesLevel(), source.receiveSupportedTransactionUpdateVariants(), source.receiveUnfinishedTransactionsLevel(), source.receiveWorkingState());
    }
}
