package net.selsania.korona.pos.next.print.next.models.receipt

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields default to empty, so input lacking either still decodes.
 */
@Serializable
@SerialName("Seller")
data class Seller(
    /**
     * Name of the seller.
     */
    val name: String = "",

    /**
     * Number of the seller.
     */
    val number: String = "",
)
