package net.selsania.korona.pos.calculations.apiv3.number

import cloud.apiv3.model.ModelReference
import java.util.UUID
import net.selsania.korona.pos.calculations.apiv3.masterdata.toAccountReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toButtonLayoutReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toCashDrawerReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toCashierReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toCustomerGroupReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toCustomerReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toProductReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toPromotionReference
import net.selsania.korona.pos.calculations.core.number.NumberAction

// Maps the API v3 model lookups onto the core reference lookups.
fun createNumberActionContext(
    productByNumberOrCode: (String) -> ModelReference? = { null },
    accountByNumber: (String) -> ModelReference? = { null },
    buttonLayoutByNumber: (String) -> ModelReference? = { null },
    promotionById: (UUID) -> ModelReference? = { null },
    cashDrawerByNumber: (String) -> ModelReference? = { null },
    cashierByNumber: (String) -> ModelReference? = { null },
    customerGroupByNumber: (String) -> ModelReference? = { null },
    customerByNumber: (String) -> ModelReference? = { null },
    cashierByLoginCode: (String) -> String? = { null },
    customerOrderByNumber: (String) -> String? = { null },
    deliveryNoteByNumber: (String) -> String? = { null },
    invoiceByNumber: (String) -> String? = { null },
    koronaResourceBookingByNumber: (String) -> String? = { null },
    quoteByNumber: (String) -> String? = { null },
    rentalByNumber: (String) -> String? = { null },
): NumberAction.Context = net.selsania.korona.pos.calculations.core.number.createNumberActionContext(
    { productByNumberOrCode(it)?.toProductReference() },
    { accountByNumber(it)?.toAccountReference() },
    { buttonLayoutByNumber(it)?.toButtonLayoutReference() },
    { promotionById(it)?.toPromotionReference() },
    { cashDrawerByNumber(it)?.toCashDrawerReference() },
    { cashierByNumber(it)?.toCashierReference() },
    { customerGroupByNumber(it)?.toCustomerGroupReference() },
    { customerByNumber(it)?.toCustomerReference() },
    cashierByLoginCode,
    customerOrderByNumber,
    deliveryNoteByNumber,
    invoiceByNumber,
    koronaResourceBookingByNumber,
    quoteByNumber,
    rentalByNumber
)
