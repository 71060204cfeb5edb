/*
 * Returns the classpath resource service-lib-version.properties as unparsed UTF-8 text, or a fixed
 * default version otherwise.
 */
package net.selsania.korona.updater.svlib.service.manifests

object UpdateServiceLibVersion {

    fun get(): String {
        return try {
            javaClass.classLoader
                ?.getResourceAsStream("service-lib-version.properties")
                ?.use { it.readAllBytes() }
                ?.decodeToString()
        } catch(t: Throwable) {
            // Read errors fall through to the same default as a missing resource or class loader.
            null
        } ?: "2.3.0-default"
    }

}
