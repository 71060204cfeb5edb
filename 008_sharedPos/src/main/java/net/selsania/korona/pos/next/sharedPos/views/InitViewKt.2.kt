package net.selsania.korona.pos.next.sharedPos.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

// Login card content: the connect label, the position id and server address fields,
// and the connect button.
@Composable
private fun ColumnScope.LoginCardContent(
    padding: Modifier,
    translations: InitViewTranslations,
    posIdIsError: MutableState<Boolean>,
    posId: MutableState<String>,
    isDesktop: Boolean,
    initViewState: MutableState<Boolean>,
    posServerAddressIsError: MutableState<Boolean>,
    posServerAddress: MutableState<String>,
    serverDialog: ServerDialog,
    onSuccess: (posId: String, posInfo: Result<GetPosInfoResponse?>?, posAddress: String, businessPartnerId: Int) -> Unit,
    errorDialog: MutableState<Boolean>,
    connectionLostDialog: MutableState<Boolean>
) {
    // The card is capped at 400 dp wide, and with a minimum of 0 it can shrink to fit narrower
    // screens.
    Box (modifier = Modifier.widthIn(min = 0.dp, max = 400.dp).fillMaxHeight(), contentAlignment = Alignment.TopStart, content = {
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start, content = {
            Row (modifier = padding.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top, content = {
                Text(text = translations.connect, style = TextStyle(fontSize = 25.sp))
            })

            Row (modifier = padding, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top, content = {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content = {
                    TextField (
                        value = posId.value,
                        onValueChange = remember { { value: String -> onPosIdChanged(posId, value) } },
                        modifier = Modifier.fillMaxWidth(),
                        leadingIcon = when (isDesktop) {
                            // Desktop shows no leading icon on the position id field.
                            true -> null
                            // The outer block returns the composable lambda itself, so the icon,
                            // driven by initViewState, is built by the text field rather than
                            // here.
                            false -> { { PosIdLeadingIcon (isLoading = initViewState, translations = translations) } }
                        },
                        trailingIcon = { PosIdTrailingIcon(posId = posId, translations = translations) },
                        label = { PosIdLabel(translations = translations) },
                        singleLine = true,
                        isError = posIdIsError.value
                    )
                })
            })

            Row (modifier = padding, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top, content = {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content = {
                    TextField (
                        value = posServerAddress.value,
                        onValueChange = remember { { value: String -> onServerAddressChanged(posServerAddress, value) } },
                        modifier = Modifier.fillMaxWidth(),
                        leadingIcon = { ServerAddressLeadingIcon(serverDialog = serverDialog) },
                        trailingIcon = { ServerAddressTrailingIcon(posServerAddress = posServerAddress, translations = translations) },
                        label = { ServerAddressLabel(translations = translations) },
                        singleLine = true,
                        isError = posServerAddressIsError.value
                    )
                })
            })

            Row (modifier = padding.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top, content = {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content = {
                    Button (onClick = remember(translations, onSuccess) { {
                        // The click only starts the work; submitLogin runs in a coroutine on the
                        // main dispatcher. Each click creates a new MainScope that is not tied to
                        // this composition, so a login already started keeps running if the card
                        // leaves the screen. The handler is rebuilt only when translations or
                        // onSuccess change. The state holders are captured once, and their current
                        // values are read when the coroutine runs.
                        MainScope().launch {
                            // Results come back only through the passed state: the error flags and
                            // dialog flags, or the onSuccess callback.
                            submitLogin (posServerAddress = posServerAddress, posIdIsError = posIdIsError, posId = posId, errorDialog = errorDialog, translations = translations, posServerAddressIsError = posServerAddressIsError, connectionLostDialog = connectionLostDialog, onSuccess = onSuccess)
                        }
                    } }, content = {
                        ConnectButtonContent(translations = translations)
                    })
                })
            })
        })
    })
}
