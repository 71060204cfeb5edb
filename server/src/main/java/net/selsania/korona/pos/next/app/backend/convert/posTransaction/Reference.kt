/*
 * Converts an app message Reference back into the core model's Reference, keeping the Id or Number
 * variant.
 */
package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import kotlinx.uuid.toJavaUUID

import net.selsania.korona.pos.next.model.app.message.Reference

/**
 * Id and Number are the only branches, with no else, and the id becomes a java.util.UUID.
 */
fun Reference.toCoreReference(): net.selsania.korona.pos.next.core.data.models.Reference =
    when(this) {
        is Reference.Id -> net.selsania.korona.pos.next.core.data.models.Reference.Id(id.toJavaUUID())
        is Reference.Number -> net.selsania.korona.pos.next.core.data.models.Reference.Number(number)
    }
