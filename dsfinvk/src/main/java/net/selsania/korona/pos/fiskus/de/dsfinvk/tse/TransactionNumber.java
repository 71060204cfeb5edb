package net.selsania.korona.pos.fiskus.de.dsfinvk.tse;

import java.io.Serializable;

/**
 * The TSE's transaction number. toString renders the decimal number, as it appears in the QR
 * payload. ZERO stands for a transaction the TSE has not numbered.
 */
public record TransactionNumber(long value) implements Serializable {

    public static final TransactionNumber ZERO = new TransactionNumber(0L);


    @Override
    public String toString() {

        return Long.toString(value);
    }


    public static TransactionNumber of(long value) {

        return new TransactionNumber(value);
    }

}
