/*
 * Stand-in for the enums of the vendored Swagger UI plugin's data package (its served 2.x line is
 * built for Ktor 2). Only the values the project sets are here.
 */
package net.selsania.korona.pos.cloud.integration.ktorswaggerui.data

/** Kind of an OpenAPI security scheme; [openApiName] is the spec's `type` value. */
enum class AuthType(val openApiName: String) {
    API_KEY("apiKey")
}

/** Where an API key is sent; [openApiName] is the spec's `in` value. */
enum class AuthKeyLocation(val openApiName: String) {
    HEADER("header")
}

/** Swagger UI's `operationsSorter` / `tagsSorter` value. */
enum class SwaggerUiSort(val value: String) {
    ALPHANUMERICALLY("alpha")
}

/** Swagger UI's `syntaxHighlight.theme` value. */
enum class SwaggerUiSyntaxHighlight(val value: String) {
    MONOKAI("monokai")
}
