/*
 * Holds the Compose state that drives the standalone setup flow: which POS view and which
 * top-level view are shown, a flag asking for the server config to be set up again, and the
 * Lyricist translations. Each field is a MutableState, so writes such as those made by the reset
 * hook recompose whatever reads them.
 */
package net.selsania.korona.pos.next.pos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import cafe.adriel.lyricist.Lyricist

import net.selsania.korona.pos.next.pos.views.CurrentStandaloneView
import net.selsania.korona.pos.next.pos.views.StandalonePosView
import net.selsania.korona.pos.next.posClient.translations.Translations

/**
 * The defaults start on Loading and SETUP with the reinit flag off, so callers only have to supply
 * lyricist.
 */
data class SetupUI(
    var currentStandalonePosView: MutableState<StandalonePosView> = mutableStateOf(StandalonePosView.Loading),
    val currentStandaloneView: MutableState<CurrentStandaloneView> = mutableStateOf(CurrentStandaloneView.SETUP),
    val reinitServerConfig: MutableState<Boolean> = mutableStateOf(false),
    val lyricist: Lyricist<Translations>,
)
