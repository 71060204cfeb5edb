/*
 * Builds a NumberAction.Context from plain nullable lookup functions, one for each kind of record
 * a typed number or code can point to. Each lookup is wrapped in a Resolving that returns an
 * Optional, which is empty when the function returns null. Every parameter defaults to a lookup
 * that finds nothing, so callers pass only the lookups they need, usually as named arguments.
 */
package net.selsania.korona.pos.calculations.core.number

import java.util.Optional
import java.util.UUID

import net.selsania.korona.pos.calculations.core.masterdata.AccountReference
import net.selsania.korona.pos.calculations.core.masterdata.ButtonLayoutReference
import net.selsania.korona.pos.calculations.core.masterdata.CashDrawerReference
import net.selsania.korona.pos.calculations.core.masterdata.CashierReference
import net.selsania.korona.pos.calculations.core.masterdata.CustomerGroupReference
import net.selsania.korona.pos.calculations.core.masterdata.CustomerReference
import net.selsania.korona.pos.calculations.core.masterdata.ProductReference
import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference
import net.selsania.korona.pos.calculations.core.masterdata.Resolving

/**
 * Arguments reach the Context constructor by position, so this order must match that constructor's
 * parameter order. Several lookups share the (String) -> String? shape, such as cashierByLoginCode
 * and customerOrderByNumber, so swapping two of them would still compile but would resolve against
 * the wrong source. For example, if only productByNumberOrCode is given, every other resolver
 * returns Optional.empty() for any key.
 */
fun createNumberActionContext(
    productByNumberOrCode: (String) -> ProductReference? = { null },
    accountByNumber: (String) -> AccountReference? = { null },
    buttonLayoutByNumber: (String) -> ButtonLayoutReference? = { null },
    promotionById: (UUID) -> PromotionReference? = { null },
    cashDrawerByNumber: (String) -> CashDrawerReference? = { null },
    cashierByNumber: (String) -> CashierReference? = { null },
    customerGroupByNumber: (String) -> CustomerGroupReference? = { null },
    customerByNumber: (String) -> CustomerReference? = { null },
    cashierByLoginCode: (String) -> String? = { null },
    customerOrderByNumber: (String) -> String? = { null },
    deliveryNoteByNumber: (String) -> String? = { null },
    invoiceByNumber: (String) -> String? = { null },
    koronaResourceBookingByNumber: (String) -> String? = { null },
    quoteByNumber: (String) -> String? = { null },
    rentalByNumber: (String) -> String? = { null },
): NumberAction.Context =
    NumberAction.Context(
        productByNumberOrCode.toResolving(),
        accountByNumber.toResolving(),
        buttonLayoutByNumber.toResolving(),
        promotionById.toResolving(),
        cashDrawerByNumber.toResolving(),
        cashierByNumber.toResolving(),
        customerGroupByNumber.toResolving(),
        customerByNumber.toResolving(),
        cashierByLoginCode.toResolving(),
        customerOrderByNumber.toResolving(),
        deliveryNoteByNumber.toResolving(),
        invoiceByNumber.toResolving(),
        koronaResourceBookingByNumber.toResolving(),
        quoteByNumber.toResolving(),
        rentalByNumber.toResolving()
    )

// Wraps a nullable lookup function as a Resolving that yields an Optional
private fun <K, T : Any> ((K) -> T?).toResolving(): Resolving<K, T> = Resolving { key -> Optional.ofNullable(this(key)) }
