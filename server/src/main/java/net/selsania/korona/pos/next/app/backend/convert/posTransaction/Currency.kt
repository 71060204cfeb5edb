/*
 * Maps a core Currency onto the transaction message Currency, copying identity fields and turning
 * a null symbol or key into an empty string. Each denomination missing a value or a type is
 * dropped. The remaining denominations are classified as banknote or coin and wrapped in an
 * EnumWrapper.
 */
package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import cloud.apiv3.model.CurrencyDenomination

import kotlinx.uuid.toKotlinUUID

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.app.backend.convert.utils.toKotlinBigDecimal
import net.selsania.korona.pos.next.core.data.models.Currency
import net.selsania.korona.pos.next.model.app.message.PosTransaction

fun Currency.toPosTransactionCurrency(): PosTransaction.Currency =
    PosTransaction.Currency(
        id = id.toKotlinUUID(),
        number = number,
        name = name,
        symbol = symbol.orEmpty(),
        isoCode = key.orEmpty(),
        denominations = denominations.mapNotNull { denomination ->
            val denominationValue = denomination.value
            val denominationType = denomination.type
            // filter all incomplete denominations
            if (denominationValue != null && denominationType != null) {
                // Only BANKNOTE maps to banknote; every other value of knownValue falls through to
                // COIN.
                val type = when (denominationType.knownValue) {
                    CurrencyDenomination.TypeEnum.BANKNOTE -> PosTransaction.Currency.Denomination.DenominationType.BANKNOTE
                    else -> PosTransaction.Currency.Denomination.DenominationType.COIN
                }
                PosTransaction.Currency.Denomination(
                    value = denominationValue.toKotlinBigDecimal(),
                    denominationType = EnumWrapper(
                        type.name,
                        arrayOf(type),
                        PosTransaction.Currency.Denomination.DenominationType::class,
                    )
                )
            } else {
                null
            }
        }
    )
