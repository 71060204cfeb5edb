package net.selsania.korona.pos.cloud.integration.jss

/**
 * The JSON Schema "type" keywords, with the text written to the schema.
 */
enum class JsonType(val json: String) {
    ARRAY("array"),
    NUMBER("number"),
    INTEGER("integer"),
    STRING("string"),
    BOOLEAN("boolean"),
    OBJECT("object"),
    NULL("null"),
}
