/*
 * Adds a number to IdModel and uses it for withNumber and for both reference types. The name still
 * comes from withName, which defaults to the number.
 */
package net.selsania.korona.pos.next.core.data.models.base

import net.selsania.korona.pos.next.core.data.models.ModelReference

interface IdNumberModel : IdModel {
    val number: String

    override fun withNumber(): String {
        return number
    }

    override fun toModelReference(): ModelReference {
        return ModelReference(
            id, number, withName()
        )
    }

    override fun toApiv3Reference(): cloud.apiv3.model.ModelReference {
        return cloud.apiv3.model.ModelReference(
            id, withName(), number
        )
    }
}
