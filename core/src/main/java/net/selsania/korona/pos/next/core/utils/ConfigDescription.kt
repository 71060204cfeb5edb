/*
 * A repeatable annotation that carries a description text and is kept at runtime.
 */
package net.selsania.korona.pos.next.core.utils

@Repeatable
@Retention(AnnotationRetention.RUNTIME)
annotation class ConfigDescription(val description: String)
