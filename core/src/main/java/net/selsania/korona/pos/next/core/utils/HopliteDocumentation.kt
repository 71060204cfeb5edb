/*
 * Flattens a class's properties into dotted configuration keys using reflection, Hoplite's
 * ConfigAlias and the ConfigDescription annotation. Each public function fills a fresh list of
 * Property records through the recursive generateDataClass. It then renders that list as a
 * key-to-description map, a JSON array of editor template keys, or a Markdown table. Nested data
 * classes become key prefixes, and only properties that match a constructor parameter are recorded
 * as keys.
 */
package net.selsania.korona.pos.next.core.utils

import com.sksamuel.hoplite.ConfigAlias
import com.sksamuel.hoplite.simpleName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor

object HopliteDocumentation {

    private val json = Json { ignoreUnknownKeys = true }

    @Serializable
    private data class Property(
        val key: String,
        val type: String,
        val required: Boolean,
        val description: String?
    )
    
    fun getPropertyDescriptions(kClass: KClass<*>, requiredOnly: Boolean = false): Map<String, String> {
        val properties = mutableListOf<Property>()
        /**
         * No constructor is passed at the top level, so top-level properties whose type is not a
         * data class find no parameter and produce no key.
         */
        kClass.memberProperties.forEach {
            generateDataClass(it, properties, "")
        }
        if(requiredOnly) {
            properties.removeIf { it.required.not() }
        }
        /**
         * If two records share a key, the later one wins in the map.
         */
        return properties.associate {
            it.key to (it.description ?: "")
        }
    }
    
    fun generateMonacoEditorTemplateKeys(kClass: KClass<*>): String {
        val properties = mutableListOf<Property>()
        kClass.memberProperties.forEach {
            generateDataClass(it, properties, "")
        }
        // Both language descriptions get the same text, and defaultValue stays null.
        val tmp = properties.map {
            MonacoEditorTemplateKey(
                key = it.key,
                type = it.type,
                descriptionDE = it.description ?: "",
                descriptionEN = it.description ?: "",
            )
        }
        return json.encodeToString(tmp)
    }

    fun generateMarkdown(kClass: KClass<*>): String {
        val properties = mutableListOf<Property>()
        kClass.memberProperties.forEach { generateDataClass(it, properties, "") }

        return buildString {
            appendLine("| Key | Type | Required | Description |")
            appendLine("|---|---|---|---|")
            // Rows are sorted by key, and Required prints as true or false.
            properties.sortedBy { it.key }.forEach {
                val description = if (it.description != null) "*${it.description}*" else ""
                appendLine("| **${it.key}** | `${it.type}` | ${it.required} | $description |")
            }
        }
    }

    private fun generateDataClass(
        property: KProperty1<out Any, *>,
        properties: MutableList<Property>,
        name: String,
        klazzConstructor: KFunction<*>? = null,
        parentIsNullable: Boolean = false
    ) {
        // This is null when the classifier is not a class, such as a type parameter.
        val returnTypeClass: KClass<*>? = property.returnType.classifier as? KClass<*>
        val parameter = klazzConstructor?.parameters?.find { it.name == property.name }

        // For a data-class-typed property the alias comes from the nested class's own annotation.
        // For a leaf it comes from the constructor parameter.
        val abc: String? =
            when {
                returnTypeClass != null && returnTypeClass.isData ->
                    returnTypeClass.annotations.filterIsInstance<ConfigAlias>().firstOrNull()?.name

                parameter != null ->
                    parameter.annotations.filterIsInstance<ConfigAlias>().firstOrNull()?.name

                else -> null
            }

        val annotatedName = run {
            val prefix = if (name.isNotEmpty()) "$name." else ""
            // For example, a parent prefix "db" and an unaliased property "port" give "db.port".
            prefix + (abc ?: property.name.substringAfterLast("."))
        }

        // A property is optional when it has no matching parameter or its parameter has a default
        // value.
        val isOptional = parameter == null || parameter.isOptional
        val type = property.returnType

        if (returnTypeClass != null && returnTypeClass.isData) {
            // Nullability carries down the tree, so under a nullable `db: Db?` every nested key is
            // reported as not required.
            val returnTypeIsNullable = parentIsNullable || type.isMarkedNullable
            returnTypeClass.memberProperties.forEach {
                generateDataClass(
                    property = it,
                    properties = properties,
                    name = annotatedName,
                    klazzConstructor = returnTypeClass.primaryConstructor,
                    parentIsNullable = returnTypeIsNullable
                )
            }
        } else if (parameter != null) {
            val isRequired = if(parentIsNullable) false else (!isOptional)
            val description =
                parameter.annotations
                    .filterIsInstance<ConfigDescription>()
                    .firstOrNull()
                    ?.description

            properties.add(
                Property(
                    key = annotatedName,
                    type = type.simpleName.substringAfterLast("."),
                    required = isRequired,
                    description = description
                )
            )
        }
    }

    /**
     * Json leaves encodeDefaults off by default, so an empty descriptionEN and a null defaultValue
     * are left out of the output.
     */
    @Serializable
    private data class MonacoEditorTemplateKey(
        val key: String,
        val type: String,
        val descriptionDE: String,
        val descriptionEN: String = "",
        val defaultValue: String? = null,
    )
}
