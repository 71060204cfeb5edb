/*
 * Defines the two visual themes, dark and light, as a closed enum.
 */
package net.selsania.korona.pos.next.shared.theme

enum class AppTheme { DARK, LIGHT }
