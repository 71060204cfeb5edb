package net.selsania.korona.pos.next.pos.components.setupSteps

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import cafe.adriel.lyricist.LocalStrings

@Composable
private fun StudioAPIAccountUsernameButton() {

    // Clears only the username; the account id is left as is.
    IconButton(
        onClick = {
            StudioAPIAccount.apiUsername = ""
        }
    ) {
        StudioAPIAccountUsernameClearIcon()
    }
}

@Composable
private fun StudioAPIAccountUsernameClearIcon() {
    // The label is localized through the active Lyricist strings.
    Icon(Icons.Default.Clear, LocalStrings.current.clear)
}


@Composable
private fun StudioAPIAccountIdButton() {

    // Clears only the account id; the username is left as is.
    IconButton(
        onClick = {
            StudioAPIAccount.apiAccountId = ""
        }
    ) {
        StudioAPIAccountIdClearIcon()
    }
}

@Composable
private fun StudioAPIAccountIdClearIcon() {
    Icon(Icons.Default.Clear, LocalStrings.current.clear)
}
