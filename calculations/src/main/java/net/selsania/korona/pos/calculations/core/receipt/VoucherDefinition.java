/*
 * Master-data record that pairs a voucher definition reference with an optional sector. Neither
 * component may be null; an absent sector is expressed through Maybe.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import java.io.Serializable;
import java.util.Objects;

import net.selsania.korona.pos.calculations.core.Maybe;
import net.selsania.korona.pos.calculations.core.masterdata.VoucherDefinitionReference;

import org.jspecify.annotations.NonNull;

public record VoucherDefinition(VoucherDefinitionReference reference, Maybe<@NonNull Sector> sector) implements MasterDataObject<VoucherDefinitionReference>, Serializable {

    public VoucherDefinition {
        Objects.requireNonNull(reference);
        Objects.requireNonNull(sector);
    }
}
