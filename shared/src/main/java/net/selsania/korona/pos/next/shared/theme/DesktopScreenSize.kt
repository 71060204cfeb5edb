/*
 * Lists three desktop display modes: kiosk, fullscreen and window.
 */
package net.selsania.korona.pos.next.shared.theme

enum class DesktopScreenSize { KIOSK, FULLSCREEN, WINDOW }
