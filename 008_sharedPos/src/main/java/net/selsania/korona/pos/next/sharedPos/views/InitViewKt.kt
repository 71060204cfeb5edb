package net.selsania.korona.pos.next.sharedPos.views

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

// The composable content of the init view: a box holding a column with a
// connecting message and a progress bar.
@Composable
private fun InitViewContent(translations: InitViewTranslations) {
    Box {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The text must fill the width for the center alignment to take effect. The
                // ellipsis is appended here, so translations should not end with one.
                Text(
                    text = translations.establishingConnection + "...",
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                )
            }
            Row {
                // No progress value is passed, so the bar is indeterminate and keeps animating
                // until this view is removed.
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }
    }
}
