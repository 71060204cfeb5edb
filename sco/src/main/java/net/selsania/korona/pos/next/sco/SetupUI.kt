/*
 * Holds the Compose state for the standalone SCO screens: which standalone view and SCO view are
 * shown, a flag asking for the server config to be set up again, and the Lyricist translations.
 */
package net.selsania.korona.pos.next.sco

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import cafe.adriel.lyricist.Lyricist

import net.selsania.korona.pos.next.sco.views.CurrentStandaloneView
import net.selsania.korona.pos.next.sco.views.StandaloneScoView
import net.selsania.korona.pos.next.scoClient.translations.Translations

/**
 * Each field is a MutableState, so composables reading it recompose when code such as the reset
 * hook assigns its value; the defaults start at Loading and SETUP, with the flag off.
 */
data class SetupUI(
    var currentStandaloneScoView: MutableState<StandaloneScoView> = mutableStateOf(StandaloneScoView.Loading),
    val currentStandaloneView: MutableState<CurrentStandaloneView> = mutableStateOf(CurrentStandaloneView.SETUP),
    val reinitServerConfig: MutableState<Boolean> = mutableStateOf(value = false),
    val lyricist: Lyricist<Translations>
)
