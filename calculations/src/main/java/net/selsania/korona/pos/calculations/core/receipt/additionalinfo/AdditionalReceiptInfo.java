/*
 * Stores one answered additional-info entry, namely the type reference it belongs to and its text.
 * The constructor rejects null for both.
 */
package net.selsania.korona.pos.calculations.core.receipt.additionalinfo;

import java.io.Serializable;
import java.util.Objects;

import net.selsania.korona.pos.calculations.core.masterdata.AdditionalReceiptInfoTypeReference;

public record AdditionalReceiptInfo(
        AdditionalReceiptInfoTypeReference type,
        String info
) implements Serializable {

    public AdditionalReceiptInfo {
        Objects.requireNonNull(type);
        Objects.requireNonNull(info);
    }

}
