/*
 * Value holder for an optional template path; equality compares that path.
 */
package net.selsania.korona.pos.next.shared.utils

data class DevModeConfig(val templatePath: String?)
