package net.selsania.korona.pos.next.core.data.models

/**
 * This interface defines the context in which a Producer operates.
 * Implementations of this interface represent different types of contexts
 * that contain producer-related information.
 *
 * This interface is used to facilitate the retrieval of the associated
 * Producer from various context types such as SaleContext, VoucherTransactionContext,
 * AccountTransactionContext, and PaymentContext.
 */
sealed interface ProducerContext
