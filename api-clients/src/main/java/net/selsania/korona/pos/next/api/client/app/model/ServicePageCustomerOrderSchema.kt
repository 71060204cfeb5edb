/*
 * Models one decoded page of customer orders: paging counts beside a results list, each result
 * nesting a transaction that may name a customer. A missing required key at any depth fails
 * decoding of the whole page.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * A page of customer orders from /pos-next/v1/service/customer-orders. The client's Json ignores
 * unknown keys, so the transaction holds only the fields the clients read.
 */
@Serializable
@SerialName("ServicePageCustomerOrder")
data class ServicePageCustomerOrderSchema(
    val currentPage: Int,
    val pagesTotal: Int,
    val results: List<Results>,
    val resultsPage: Int,
    val resultsTotal: Int,
) {
    /**
     * id, number, pickUpTime and transaction have no default and must be present; the other three
     * fields decode to null when absent.
     */
    @Serializable
    @SerialName("Results")
    data class Results(
        @Serializable(with = Serializer.Default::class)
        val id: UUID,
        val number: String,
        val pickUpTime: Instant,
        val comment: String? = null,
        val revision: Long? = null,
        val readyForPickup: Boolean? = null,
        val transaction: Transaction,
    ) {
        /**
         * Only creationTime is required; id and number may be absent here, unlike in Results.
         */
        @Serializable
        @SerialName("Transaction")
        data class Transaction(
            @Serializable(with = Serializer.Default::class)
            val id: UUID? = null,
            val number: String? = null,
            val creationTime: Instant,
            val customer: Customer? = null,
        ) {
            /**
             * All three names are optional, so an empty object decodes with every field null.
             */
            @Serializable
            @SerialName("Customer")
            data class Customer(
                val firstname: String? = null,
                val lastname: String? = null,
                val company: String? = null,
            )
        }
    }
}
