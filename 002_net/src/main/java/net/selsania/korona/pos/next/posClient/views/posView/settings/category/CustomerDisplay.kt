package net.selsania.korona.pos.next.posClient.views.posView.settings.category

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cast
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import cafe.adriel.lyricist.LocalStrings

import net.selsania.korona.pos.next.posClient.translations.Translations

@Composable
private fun CustomerDisplayText() {
    // Unchecked cast that throws ClassCastException unless the strings Lyricist provides here are
    // a Translations instance.
    val translations = LocalStrings.current as Translations

    Text(text = translations.customerDisplay)
}

@Composable
private fun CustomerDisplayIcon() {
    Icon(imageVector = Icons.Default.Cast, contentDescription = "")
}
