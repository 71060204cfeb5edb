/*
 * Carries one command's processing state plus optional progress, message, ccId and canceled
 * follow-up ids as a serializable command response marked for ordered delivery.
 */
package net.selsania.korona.update.serviceproxycommunication.service

import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.update.Progress
import net.selsania.korona.update.enums.CommandProcessingState
import net.selsania.korona.update.interfaces.IProgressUpdate
import net.selsania.korona.update.interfaces.RequiresOrderedDelivery
import net.selsania.korona.update.serializer.UUIDSerializer

/**
 * Every UUID, including each canceledFollowUps element, is encoded through UUIDSerializer; fields
 * other than commandId and state default to null.
 */
@Serializable
data class ProgressUpdate(
    @Serializable(with = UUIDSerializer::class)
    override val commandId: UUID,
    override val state: CommandProcessingState,
    override val progress: Progress? = null,
    override val message: String? = null,
    @Serializable(with = UUIDSerializer::class)
    override val ccId: UUID? = null,
    override val canceledFollowUps: List<@Serializable(with = UUIDSerializer::class) UUID>? = null
) : CommandResponse, IProgressUpdate, RequiresOrderedDelivery
