/*
 * Defines a serializable proxy command that carries a list of POS macros and, through
 * ExpectedResponse, ties that command to ProgressUpdate as its response type.
 */
package net.selsania.korona.update.serviceproxycommunication.proxy

import java.util.UUID

import kotlinx.serialization.Serializable

import net.selsania.korona.update.enums.PosMacro
import net.selsania.korona.update.interfaces.IBeanShellMacroCommand
import net.selsania.korona.update.serializer.UUIDSerializer
import net.selsania.korona.update.serviceproxycommunication.service.ProgressUpdate

/**
 * Both UUID fields are encoded with UUIDSerializer; ccId defaults to null, so it may be left out
 * when decoding.
 */
@Serializable
data class BeanShellMacroCommand(
    @Serializable(with = UUIDSerializer::class)
    override val commandId: UUID,
    @Serializable(with = UUIDSerializer::class)
    override val ccId: UUID? = null,
    override val macros: List<PosMacro>,
) : Command, IBeanShellMacroCommand, ExpectedResponse<ProgressUpdate>
