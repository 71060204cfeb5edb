/*
 * Lists TSE lifecycle states in reverse, so the natural enum order puts DECOMMISSIONED first;
 * sequenceOrder compares by sequence number instead, giving UNINITIALIZED, INITIALIZED,
 * DECOMMISSIONED.
 */
package net.selsania.korona.pos.fiskus.de.tse.service;

import java.util.Comparator;

import org.jspecify.annotations.NonNull;

public enum WorkingState {

    DECOMMISSIONED(2),
    INITIALIZED(1),
    UNINITIALIZED(0);

    private static final Comparator<@NonNull WorkingState> SEQUENCE_ORDER = Comparator.comparingInt(WorkingState::sequenceNumber);

    private final int sequenceNumber;

    private WorkingState(final int sequenceNumber) {

        this.sequenceNumber = sequenceNumber;
    }

    private int sequenceNumber() {

        return sequenceNumber;
    }

    public static Comparator<@NonNull WorkingState> sequenceOrder() {

        return SEQUENCE_ORDER;
    }
}
