/*
 * Turns a list of JSON filters into an Exposed SQL condition on a JSON document column. process
 * folds the entries left to right and recurses into groups. Each leaf goes through toOp, which
 * checks its fields and picks a column type from the filter type. extract then reads the field in
 * the SQLite or PostgreSQL dialect, and compare maps the operator onto it. Values are read lazily,
 * so the null checks work without one.
 */
package net.selsania.korona.pos.next.app.backend.utils

import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.OpenApiRequest
import net.selsania.korona.pos.next.core.utils.DatabaseType
import org.jetbrains.exposed.sql.BooleanColumnType
import org.jetbrains.exposed.sql.CustomFunction
import org.jetbrains.exposed.sql.DoubleColumnType
import org.jetbrains.exposed.sql.Expression
import org.jetbrains.exposed.sql.ExpressionWithColumnType
import org.jetbrains.exposed.sql.IColumnType
import org.jetbrains.exposed.sql.LongColumnType
import org.jetbrains.exposed.sql.Op
import org.jetbrains.exposed.sql.SqlExpressionBuilder
import org.jetbrains.exposed.sql.TextColumnType
import org.jetbrains.exposed.sql.and
import org.jetbrains.exposed.sql.booleanParam
import org.jetbrains.exposed.sql.castTo
import org.jetbrains.exposed.sql.doubleParam
import org.jetbrains.exposed.sql.longParam
import org.jetbrains.exposed.sql.or
import org.jetbrains.exposed.sql.stringParam

/**
 * Documents the `filters` query parameter: a JSON list of [JsonFilter]s.
 */
fun OpenApiRequest.jsonFilterQueryParameter() {
    queryParameter<String>("filters") {
        description = "JSON list of filters on the fields of the object, e.g. " +
            "[{\"type\":\"STRING\",\"operator\":\"EQUAL\",\"value\":\"1\",\"path\":\"number\"}]"
    }
}

/**
 * Turns [filters] into a condition on the JSON [document] column. Entries are joined in order by
 * their condition (the first entry's is ignored); a group is evaluated as one term. Values are
 * bound as parameters.
 *
 * @throws IllegalArgumentException when a leaf lacks type, operator or path, a value is missing
 * or unreadable, or an operator does not fit the type
 */
fun process(filters: List<JsonFilter>, document: Expression<*>, database: DatabaseType): Op<Boolean> {
    // result stays null until the first term, which is why the first entry's condition has no
    // effect. Later entries combine left to right without precedence, and any condition other than
    // OR means AND, so [A, B(OR), C] yields (A or B) and C.
    var result: Op<Boolean>? = null
    filters.forEach { filter ->
        val term = filter.filters?.let { process(it, document, database) } ?: filter.toOp(document, database)
        result = when (val previous = result) {
            null -> term
            else -> if (filter.condition == JsonFilterCondition.OR) previous or term else previous and term
        }
    }
    // An empty list, or an empty group, yields Op.TRUE and filters nothing.
    return result ?: Op.TRUE
}

private fun JsonFilter.toOp(document: Expression<*>, database: DatabaseType): Op<Boolean> {
    val type = type ?: throw IllegalArgumentException("JSON filter without type")
    val operator = operator ?: throw IllegalArgumentException("JSON filter without operator")
    val path = path ?: throw IllegalArgumentException("JSON filter without path")
    fun value() = value ?: throw IllegalArgumentException("JSON filter on $path without value")
    return when (type) {
        // DATE_TIME is compared as text, so ordering follows the stored strings, not parsed
        // instants.
        JsonFilterType.STRING, JsonFilterType.DATE_TIME ->
            compare(extract(document, path, TextColumnType(), database), operator, path, { stringParam(value()) }, ::value)
        JsonFilterType.NUMBER ->
            compare(extract(document, path, DoubleColumnType(), database), operator, path, { doubleParam(value().toDouble()) }, ::value)
        JsonFilterType.INTEGER ->
            compare(extract(document, path, LongColumnType(), database), operator, path, { longParam(value().toLong()) }, ::value)
        JsonFilterType.BOOLEAN ->
            compare(extract(document, path, BooleanColumnType(), database), operator, path, { booleanParam(value().toBooleanStrict()) }, ::value)
    }
}

/**
 * The field at [path] (`a.b[0].c`) of the document, read as [columnType]: json_extract on
 * SQLite, json_extract_path_text cast to the type on PostgreSQL.
 */
private fun <T : Any> extract(
    document: Expression<*>,
    path: String,
    columnType: IColumnType<T>,
    database: DatabaseType,
): ExpressionWithColumnType<T> = when (database.type) {
    // The path is prefixed for SQLite, so items[0].price becomes "$.items[0].price".
    DatabaseType.Type.SQLITE -> CustomFunction(
        "json_extract",
        columnType,
        document,
        stringParam("$." + path),
    )
    DatabaseType.Type.POSTGRESQL, DatabaseType.Type.POSTGRESQL_NG -> {
        // Splitting on dots and brackets turns "a.b[0].c" into the keys "a", "b", "0" and "c".
        // Empty pieces such as the one after "]" are dropped, and each key is bound as a text
        // parameter.
        val keys = path.split('.', '[', ']').filter { it.isNotEmpty() }.map { stringParam(it) }
        val text = CustomFunction("json_extract_path_text", TextColumnType(), document, *keys.toTypedArray())
        // json_extract_path_text already returns text, so only the non-text types get a cast.
        if (columnType is TextColumnType) {
            @Suppress("UNCHECKED_CAST")
            text as ExpressionWithColumnType<T>
        } else {
            text.castTo(columnType)
        }
    }
}

/**
 * value and pattern are lambdas, so a missing or unparsable value throws only for operators that
 * read it. LIKE reads the raw string, not the typed parameter.
 */
private fun <T : Comparable<T>> compare(
    field: ExpressionWithColumnType<T>,
    operator: JsonFilterOperator,
    path: String,
    value: () -> Expression<T>,
    pattern: () -> String,
): Op<Boolean> = with(SqlExpressionBuilder) {
    when (operator) {
        JsonFilterOperator.EQUAL -> field eq value()
        JsonFilterOperator.NOT_EQUAL -> field neq value()
        JsonFilterOperator.LESS -> field less value()
        JsonFilterOperator.LESS_OR_EQUAL -> field lessEq value()
        JsonFilterOperator.GREATER -> field greater value()
        JsonFilterOperator.GREATER_OR_EQUAL -> field greaterEq value()
        JsonFilterOperator.IS_NULL -> field.isNull()
        JsonFilterOperator.IS_NOT_NULL -> field.isNotNull()
        // Only a text column passes this check. A NUMBER, INTEGER or BOOLEAN filter with LIKE
        // therefore throws instead of matching.
        JsonFilterOperator.LIKE, JsonFilterOperator.NOT_LIKE -> {
            @Suppress("UNCHECKED_CAST")
            val text = (field.takeIf { it.columnType is TextColumnType } as? ExpressionWithColumnType<String>)
                ?: throw IllegalArgumentException("$operator needs a STRING or DATE_TIME filter on $path")
            // A plain pattern is bound as a parameter too.
            if (operator == JsonFilterOperator.LIKE) text like pattern() else text notLike pattern()
        }
    }
}
