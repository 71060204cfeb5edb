/*
 * Bundles everything a customer display receives (transaction, language tag, theme, configuration
 * and display state) into one kotlinx-serializable value.
 */
package net.selsania.korona.pos.next.posClient.websocket.customerdisplay

import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.model.app.message.CustomerDisplayConfiguration
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.shared.theme.AppTheme

/**
 * Transaction and configuration may be null, while language tag, theme and state must always be
 * present.
 */
@Serializable
data class CustomerDisplayTransaction(
    val transaction: PosTransaction?,
    val languageTag: String,
    val theme: AppTheme,
    val configuration: CustomerDisplayConfiguration?,
    val state: CustomerDisplayState
)
