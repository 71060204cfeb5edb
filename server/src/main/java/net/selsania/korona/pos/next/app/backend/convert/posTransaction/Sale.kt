/*
 * Converts a core Sale into the PosTransaction sale message, changing Java-side values into their
 * Kotlin forms: UUIDs through toKotlinUUID, decimals through toKotlinBigDecimal, and the booking
 * time through toInstant then toKotlinInstant. Nested values go to the sibling converters for
 * producers, info texts, discounts and prices. Each reference becomes a message Identifier made of
 * id, name and number. No state is shared, so the functions can be called in any order.
 */
package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import kotlinx.datetime.toKotlinInstant
import kotlinx.uuid.toKotlinUUID

import net.selsania.korona.pos.next.app.backend.convert.utils.toKotlinBigDecimal
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.price.TotalPrice
import net.selsania.korona.pos.next.core.data.models.sale.Sale
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.PosTransaction

/**
 * Every field is set in a single constructor call. Each optional reference becomes null when
 * absent, and an Identifier otherwise. productReference is required, so it always yields an
 * Identifier. A null indent is sent as 0, and tag references are reduced to their names alone.
 */
fun Sale.toPosTransactionSale(): PosTransaction.SaleBundle.Sale {
    return PosTransaction.SaleBundle.Sale(
        producers = producers.map { (it as Producer).toPosTransactionProducer() },
        externallyManaged = externallyManaged,
        bookingTime = bookingTime.toInstant().toKotlinInstant(),
        bundleQuantity = bundleQuantity.toKotlinBigDecimal(),
        sellerReference = sellerReference?.let {
            // The same id, name and number copy appears for every reference below, so any change
            // to Identifier must be made in each block.
            Identifier(
                id = it.id.toKotlinUUID(),
                name = it.name,
                number = it.number
            )
        },
        commodityGroupReference = commodityGroupReference?.let {
            Identifier(
                id = it.id.toKotlinUUID(),
                name = it.name,
                number = it.number
            )
        },
        description = description,
        temporaryExternalReferences = temporaryExternalReferences,
        externalReferences = externalReferences,
        indent = indent ?: 0,
        infoTexts = infoTexts.map { it.toPosTransactionInfoText() },
        itemSequenceReference = itemSequenceReference?.let {
            Identifier(
                id = it.id.toKotlinUUID(),
                name = it.name,
                number = it.number
            )
        },
        total = total.toPosTransactionPrice(),
        discounts = discounts.map { it.toPosTransactionDiscount() },
        productReference = Identifier(
            id = productReference.id.toKotlinUUID(),
            name = productReference.name,
            number = productReference.number
        ),
        quantity = quantity.toKotlinBigDecimal(),
        recognitionNumber = recognitionNumber,
        returnReceiptReference = returnOriginalReceiptReference?.let {
            // The core field returnOriginalReceiptReference feeds the message field named
            // returnReceiptReference.
            Identifier(
                id = it.id.toKotlinUUID(),
                name = it.name,
                number = it.number
            )
        },
        returnReason = returnReason,
        sectorSelectionReference = sectorSelectionReference?.let {
            Identifier(
                id = it.id.toKotlinUUID(),
                name = it.name,
                number = it.number
            )
        },
        serialNumbers = serialNumbers,
        specialPriceConfigurationReference = specialPriceConfigurationReference?.let {
            Identifier(
                id = it.id.toKotlinUUID(),
                name = it.name,
                number = it.number
            )
        },
        tagReferences = tagReferences.map { it.name },
        unitPrice = unitPrice.toPosTransactionPrice(),
        id = id.toKotlinUUID(),
        name = withName(),
        number = number
    )
}

/**
 * This conversion serves both total and unitPrice of a sale. Tax is not read from the core price
 * but computed in the core decimal type before conversion. For example, gross 11.90 and net 10.00
 * give tax 1.90.
 */
fun TotalPrice.toPosTransactionPrice(): PosTransaction.TotalPrice {
    return PosTransaction.TotalPrice(
        base = base.toKotlinBigDecimal(),
        discount = discount.toKotlinBigDecimal(),
        gross = gross.toKotlinBigDecimal(),
        net = net.toKotlinBigDecimal(),
        // the tax amount is the difference between gross and net
        tax = (gross - net).toKotlinBigDecimal(),
        taxPayments = taxPayments.map { it.toPosTransactionTaxPayment() }
    )
}
