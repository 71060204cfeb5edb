/*
 * Launches the Compose desktop application with the POS content; the process exits when the
 * application ends.
 */
@file:JvmName("MainKt")

package net.selsania.korona.pos.next.pos

import androidx.compose.ui.window.application

fun main() = application(true, content = PosApplication.appContent)
