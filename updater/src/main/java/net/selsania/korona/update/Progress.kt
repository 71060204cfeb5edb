/*
 * Serializable pair of exact decimal target and current amounts.
 */
package net.selsania.korona.update

import java.math.BigDecimal

import kotlinx.serialization.Serializable

import net.selsania.korona.update.serializer.BigDecimalSerializer

/**
 * kotlinx.serialization has no built-in BigDecimal serializer, hence BigDecimalSerializer per
 * field.
 */
@Serializable
data class Progress(
    @Serializable(with = BigDecimalSerializer::class)
    val target: BigDecimal,
    @Serializable(with = BigDecimalSerializer::class)
    val current: BigDecimal
)
