package net.selsania.korona.pos.next.core.data.models.base

import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.utils.UUIDNIL

abstract class ReferenceConverter<I : IdModel, A : WithRevision>(
    val dao: DocumentDao<A>,
    val apiConverter: (A, PosNext, useFallback: Boolean) -> I,
) {
    companion object {
        const val DELETED = "Deleted"
        /**
         * Placeholder reference with the nil UUID, showing "Deleted" as both number and name.
         */
        val EMPTY = ModelReference(UUIDNIL, DELETED, DELETED)
        const val DEFAULT_EXCEPTION_MESSAGE = "conversion failed"
    }

    abstract fun toFallback(input: cloud.apiv3.model.ModelReference): I

    /**
     * IdNumberNameModel must be tested before its supertype IdNumberModel, or its branch is never
     * reached. Properties are read directly, so the model's own toModelReference is not used.
     */
    fun toModelReference(input: I): ModelReference = if (input is IdNumberNameModel) {
        ModelReference(
            input.id,
            input.number,
            input.name
        )
    } else if (input is IdNumberModel) {
        ModelReference(
            input.id,
            input.number,
            input.withName()
        )
    } else {
        ModelReference(
            input.id,
            input.withNumber(),
            input.withName()
        )
    }

    /**
     * Same type order as above; the Apiv3 reference takes the name before the number.
     */
    fun toApiv3Reference(input: I): cloud.apiv3.model.ModelReference = if (input is IdNumberNameModel) {
        cloud.apiv3.model.ModelReference(
            input.id,
            input.name,
            input.number
        )
    } else if (input is IdNumberModel) {
        cloud.apiv3.model.ModelReference(
            input.id,
            input.withName(),
            input.number
        )
    } else {
        cloud.apiv3.model.ModelReference(
            input.id,
            input.withName(),
            input.withNumber()
        )
    }
}
