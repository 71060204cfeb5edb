package net.selsania.korona.pos.fiskus.de.dsfinvk.tse;

import java.io.Serializable;

/**
 * The TSE's signature counter. toString renders the decimal number, as it appears in the QR
 * payload. ZERO stands for no signature.
 */
public record TransactionSignatureCounter(long value) implements Serializable {

    public static final TransactionSignatureCounter ZERO = new TransactionSignatureCounter(0L);


    @Override
    public String toString() {

        return Long.toString(value);
    }


    public static TransactionSignatureCounter of(long value) {

        return new TransactionSignatureCounter(value);
    }

}
