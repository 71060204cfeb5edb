/*
 * Serializable command that requests an upload of the named file, identified by a commandId UUID
 * with an optional ccId, and whose expected reply is a ProgressUpdate.
 */
package net.selsania.korona.update.serviceproxycommunication.proxy

import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.update.interfaces.IRequestFileUpload
import net.selsania.korona.update.serializer.UUIDSerializer
import net.selsania.korona.update.serviceproxycommunication.service.ProgressUpdate

/**
 * Both UUID fields are encoded through UUIDSerializer, and ccId defaults to null, so callers may
 * omit it.
 */
@Serializable
data class RequestFileUpload(
    @Serializable(with = UUIDSerializer::class)
    override val commandId: UUID,
    override val file: String,
    @Serializable(with = UUIDSerializer::class)
    override val ccId: UUID? = null
) :
    Command, IRequestFileUpload, ExpectedResponse<ProgressUpdate>
