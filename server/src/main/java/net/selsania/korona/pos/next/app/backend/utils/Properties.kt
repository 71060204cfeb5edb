/*
 * Loads the application Config with Hoplite and then checks the port and the websocket ping
 * period. In dev mode the properties come from the text of the PROPERTIES system property.
 * Otherwise they come from config.properties in the given working directory. Invalid values throw
 * IllegalArgumentException. The main function prints Markdown documentation generated for Config.
 */
@file:JvmName("Properties")

package net.selsania.korona.pos.next.app.backend.utils

import com.sksamuel.hoplite.ConfigLoaderBuilder
import com.sksamuel.hoplite.ExperimentalHoplite
import com.sksamuel.hoplite.parsers.PropsPropertySource

import java.nio.file.Paths
import java.util.Properties

import net.selsania.korona.pos.next.core.utils.HopliteDocumentation

@OptIn(ExperimentalHoplite::class)
fun readConfig(workingDir: String): Config {
    val systemProperties: Properties = System.getProperties()
    val mode = systemProperties.getProperty("MODE")?.lowercase()

    // The MODE value is lowercased before it is compared with "dev", so "DEV" or "Dev" also select
    // dev mode.
    val config = if (mode == "DEV".lowercase()) {
        val propFileContent = systemProperties.getProperty("PROPERTIES")
        ConfigLoaderBuilder.default().withExplicitSealedTypes().addSource(
            PropsPropertySource(Properties().apply {
                // If PROPERTIES is unset, the value is null and this call throws a
                // NullPointerException.
                load(propFileContent.toByteArray().inputStream())
            })
        ).build().loadConfigOrThrow<Config>()
    } else {
        val loader = ConfigLoaderBuilder.default().withExplicitSealedTypes().build()
        val resourceOrFiles = listOf(
            Paths.get(workingDir).resolve("config.properties").toAbsolutePath().toString()
        )
        loader.loadConfigOrThrow<Config>(*resourceOrFiles.toTypedArray())
    }

    // Port 0 passes this check, while a value such as 70000 or -1 throws.
    when (config.application.port) {
        in 0..65535 -> {}
        else -> throw IllegalArgumentException("application.port: must be in 0 to 65535")
    }

    when (config.connection.websocket.pingPeriodSeconds >= 1) {
        true -> {}
        false -> throw IllegalArgumentException("application.websocket_ping_period_seconds: must be >= 1")
    }

    return config
}

fun main() {
    val markdown: String = HopliteDocumentation.generateMarkdown(Config::class)
    println(markdown)
}
