/*
 * Describes one node of a filter tree decoded by kotlinx.serialization: a leaf compares the field
 * found at path with value using operator and type, while a group nests further JsonFilter entries
 * in filters, each entry after the first linked by its condition.
 */
package net.selsania.korona.pos.next.app.backend.utils

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema.Description

/**
 * Every property defaults to null, so JSON input may omit any of them; the class itself does not
 * check the leaf-versus-group rules its Description lines state.
 */
@Serializable
@SerialName("JsonFilter")
data class JsonFilter(

    @Description(
        lines = ["type that the selected field should be interpreted <br>", "required if `filters` are not used"]
    )
    val type: JsonFilterType? = null,

    @Description(
        lines = ["the operator for comparing the field with the value <br>", "required if `filters` are not used"]
    )
    val operator: JsonFilterOperator? = null,

    @Description(
        lines = ["the value for comparison with the field <br>", "required if `filters` are not used"]
    )
    val value: String? = null,

    @Description(
        lines = ["the JSON path for selecting the field", "if you want to select from an object use `.` and for an array/map `[]` <br>", "required if `filters` are not used"]
    )
    val path: String? = null,

    @Description(
        lines = ["condition for filters in a group <br>", "required for all but the first entry in filters group"]
    )
    val condition: JsonFilterCondition? = null,

    @Description(
        lines = ["new group of filters <br>", "when filters is used only `condition` is allowed"]
    )
    val filters: List<JsonFilter>? = null
)
