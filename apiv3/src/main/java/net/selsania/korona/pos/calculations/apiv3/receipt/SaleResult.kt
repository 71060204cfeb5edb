/*
 * Exposes a sale result's special price configuration as an API v3 `ModelReference`.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt

import cloud.apiv3.model.ModelReference

import net.selsania.korona.pos.calculations.apiv3.masterdata.toReference
import net.selsania.korona.pos.calculations.core.receipt.BasePrice
import net.selsania.korona.pos.calculations.core.receipt.SaleResult

/**
 * This is non-null only when the base price is `BasePrice.Special` and its configuration is
 * non-null; any other base price yields null.
 */
public val SaleResult.specialPriceConfigurationReference: ModelReference?
    get() = (basePrice() as? BasePrice.Special)?.specialPriceConfiguration()?.toReference()
