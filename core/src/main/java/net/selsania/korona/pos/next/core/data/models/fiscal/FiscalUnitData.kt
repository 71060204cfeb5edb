/*
 * Carries a fiscal unit's descriptive and signing metadata as nullable strings.
 */
package net.selsania.korona.pos.next.core.data.models.fiscal

import kotlinx.serialization.Serializable

/**
 * The null defaults let decoding succeed when any field is missing from the input.
 */
@Serializable
data class FiscalUnitData(
	val description: String? = null,
	val logTimeFormat: String? = null,
	val processDataEncoding: String? = null,
	val publicKey: String? = null,
	val serialNumber: String? = null,
	val signatureAlgorithm: String? = null
)
