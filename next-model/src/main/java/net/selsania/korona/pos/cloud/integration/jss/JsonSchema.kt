package net.selsania.korona.pos.cloud.integration.jss

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialInfo

/**
 * Annotations that [encodeToSchema] reads from the serial descriptors of the annotated classes and
 * properties.
 */
object JsonSchema {
    /**
     * Describes a class or property; the lines are joined with line breaks into the schema's
     * "description".
     */
    @OptIn(ExperimentalSerializationApi::class)
    @SerialInfo
    @Target(AnnotationTarget.PROPERTY, AnnotationTarget.CLASS)
    annotation class Description(vararg val lines: String)

    /**
     * Puts the annotated class into the schema's "definitions" under [id], referenced with "$ref"
     * wherever it is used.
     */
    @OptIn(ExperimentalSerializationApi::class)
    @SerialInfo
    @Target(AnnotationTarget.PROPERTY, AnnotationTarget.CLASS)
    annotation class Definition(val id: String)
}
