/*
 * Serializable subscription message about master data updates, carrying a deprecated updating flag
 * alongside the execution state that replaces it.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.model.core.ExecutionState

/**
 * The fixed serial name keeps the serialized type name unchanged if the class is renamed.
 */
@Serializable
@SerialName("MasterDataUpdate")
data class MasterDataUpdate(
    /**
     * @deprecated use [executionState] instead
     */
    @Deprecated("Use executionState instead")
    val updating: Boolean,
    override val executionState: ExecutionState,
) : SubscriptionExecutionState, SubscriptionContent
