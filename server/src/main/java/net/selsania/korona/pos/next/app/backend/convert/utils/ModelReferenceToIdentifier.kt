/*
 * Turns API v3 model references into message-model Identifiers through the core ModelReference,
 * resolved against Bootstrap.posNext.
 */
package net.selsania.korona.pos.next.app.backend.convert.utils

import cloud.apiv3.model.ModelReference

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toIdentifier
import net.selsania.korona.pos.next.core.data.models.ModelReference as CoreModelReference
import net.selsania.korona.pos.next.model.app.message.Identifier

/**
 * Returns null whenever fromApiv3OrNull returns null, including for a null receiver.
 */
fun ModelReference?.toIdentifierOrNull(): Identifier? =
    CoreModelReference.fromApiv3OrNull(this, Bootstrap.posNext)?.toIdentifier()
fun ModelReference.toIdentifier(): Identifier = CoreModelReference.fromApiv3(this, Bootstrap.posNext).toIdentifier()
