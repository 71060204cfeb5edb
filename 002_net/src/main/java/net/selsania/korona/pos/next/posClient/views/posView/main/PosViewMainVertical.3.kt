package net.selsania.korona.pos.next.posClient.views.posView.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.components.BackButton
import net.selsania.korona.pos.next.posClient.components.TotalButton
import net.selsania.korona.pos.next.posClient.views.posView.MainPosView
import net.selsania.korona.pos.next.posClient.views.posView.PosView

// Row content that switches between the total and back buttons depending on the main view.
@Composable
private fun posViewMainVerticalRowContent(posView: PosView.Main, posUI: PosUI) {
    // The fixed 60.dp height keeps the row the same size whichever button is shown, so swapping
    // buttons does not shift the layout below.
    Row(
        Modifier
            .fillMaxWidth()
            .height(60.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Exactly one button is shown, chosen by the current main view.
        when(posView.mainPosView) {
            // The main view offers the total button.
            MainPosView.MAIN -> {
                Column (verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
                    TotalButton(posUI)
                }
            }
            // The total view offers the back button instead.
            MainPosView.TOTAL -> {
                Column (verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
                    BackButton(posUI)
                }
            }
        }
    }
}
