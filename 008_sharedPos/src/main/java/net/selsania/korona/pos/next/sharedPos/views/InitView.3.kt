package net.selsania.korona.pos.next.sharedPos.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SignalWifiBad
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

// Error dialog content: the current error message, read from the dialog state on each composition.
@Composable
private fun ErrorMessage(message: () -> String) {
    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Invoking the lambda here rather than taking a String keeps the state read out of
                // the caller, so a message change recomposes this function instead.
                // TextAlign.Center only centres lines inside the Text's own width; a one-line
                // message still sits at the start.
                Text(message(), textAlign = TextAlign.Center)
            }
        }
    }
}

@Composable
private fun LockIcon(translations: InitViewTranslations) {
    // The description comes from the translations so screen readers announce it in the current
    // language.
    Icon(imageVector = Icons.Default.SignalWifiBad, contentDescription = translations.lock)
}

@Composable
private fun NoConnectionText(translations: InitViewTranslations) {
    Text(translations.noConnection)
}
