/*
 * Both extensions map an API ModelReference to the core ModelReference through Bootstrap.posNext,
 * then convert that to an Identifier.
 */
package net.selsania.korona.pos.next.app.backend.convert.utils

import cloud.apiv3.model.ModelReference
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.toIdentifier
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.core.data.models.ModelReference as PnModelReference

/**
 * Returns null whenever fromApiv3OrNull yields null; otherwise it converts the same way as the
 * non-null variant below.
 */
internal fun ModelReference?.toIdentifierOrNull(): Identifier? {
    val modelReference = PnModelReference.fromApiv3OrNull(this, Bootstrap.posNext)
    return modelReference?.toIdentifier()
}

internal fun ModelReference.toIdentifier(): Identifier {
    val modelReference = PnModelReference.fromApiv3(this, Bootstrap.posNext)
    return modelReference.toIdentifier()
}
