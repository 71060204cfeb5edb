package net.selsania.korona.pos.next.sharedPos.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The card of the connect and login screens: the background picture beside the form, or the form
 * alone where the window is narrower than [BACKGROUND_MIN_WIDTH].
 */
@Composable
fun LoginCard(
    background: @Composable () -> Unit,
    form: @Composable () -> Unit,
    maxWidth: Dp,
) {
    Card(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Row(modifier = Modifier.fillMaxSize()) {
            if (maxWidth >= BACKGROUND_MIN_WIDTH) {
                Box(modifier = Modifier.weight(1f).fillMaxHeight()) { background() }
            }
            Box(
                modifier = Modifier.weight(1f).fillMaxHeight().padding(horizontal = 16.dp),
                contentAlignment = Alignment.Center,
            ) { form() }
        }
    }
}

private val BACKGROUND_MIN_WIDTH = 800.dp
