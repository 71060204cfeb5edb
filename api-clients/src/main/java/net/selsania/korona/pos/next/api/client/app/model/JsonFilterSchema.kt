/*
 * Defines a recursive filter tree for kotlinx.serialization. A node can hold child filters in
 * `filters`, joined by `condition`, and can compare the data at `path` using `operator`. `type`
 * tags the kind of `value`, which is always carried as a string. Every field defaults to null, so
 * missing JSON keys decode without error.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName(value = "JsonFilter")
@Serializable
data class JsonFilterSchema (

    @SerialName(value = "condition")
    val condition: ConditionEnum? = null,

    @SerialName(value = "filters")
    val filters: kotlin.collections.List<JsonFilterSchema>? = null,

    @SerialName(value = "operator")
    val operator: OperatorEnum? = null,

    @SerialName(value = "path")
    val path: kotlin.String? = null,

    @SerialName(value = "type")
    val type: TypeEnum? = null,

    @SerialName(value = "value")
    val value: kotlin.String? = null

) {

    /**
     * Decoding a string that matches none of the enum constants throws, unless the Json instance
     * is configured to coerce it to the null default.
     */
    enum class ConditionEnum {
        @SerialName(value = "AND") AND,
        @SerialName(value = "OR") OR;
    }


    enum class OperatorEnum {
        @SerialName(value = "EQUAL") EQUAL,
        @SerialName(value = "GREATER") GREATER,
        @SerialName(value = "GREATER_OR_EQUAL") GREATER_OR_EQUAL,
        @SerialName(value = "IS_NOT_NULL") IS_NOT_NULL,
        @SerialName(value = "IS_NULL") IS_NULL,
        @SerialName(value = "LESS") LESS,
        @SerialName(value = "LESS_OR_EQUAL") LESS_OR_EQUAL,
        @SerialName(value = "LIKE") LIKE,
        @SerialName(value = "NOT_EQUAL") NOT_EQUAL,
        @SerialName(value = "NOT_LIKE") NOT_LIKE;
    }


    enum class TypeEnum {
        @SerialName(value = "BOOLEAN") BOOLEAN,
        @SerialName(value = "DATE_TIME") DATE_TIME,
        @SerialName(value = "INTEGER") INTEGER,
        @SerialName(value = "NUMBER") NUMBER,
        @SerialName(value = "STRING") STRING;
    }

}
