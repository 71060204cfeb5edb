/*
 * Maps API v3 model references to message Identifiers through the core ModelReference type, which
 * is resolved against the shared Bootstrap.posNext instance.
 */
package net.selsania.korona.pos.next.app.backend.convert.utils

import cloud.apiv3.model.ModelReference
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.postransaction.toIdentifier
import net.selsania.korona.pos.next.model.app.message.Identifier

/**
 * A null result from fromApiv3OrNull becomes null here instead of an Identifier.
 */
fun ModelReference?.toIdentifierOrNull(): Identifier? =
	net.selsania.korona.pos.next.core.data.models.ModelReference.fromApiv3OrNull(
		this,
		Bootstrap.posNext
	)?.toIdentifier()

/**
 * Non-null variant for references that must resolve; any failure is left to fromApiv3.
 */
fun ModelReference.toIdentifier(): Identifier = net.selsania.korona.pos.next.core.data.models.ModelReference.fromApiv3(
	this,
	Bootstrap.posNext
).toIdentifier()
