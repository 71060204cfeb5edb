/*
 * Renders a cashier login screen: a background image panel and a credential form with a masked
 * text field above a numeric keypad, both handed to LoginCard. The kind of credential, PIN or
 * password, is read from the first entry of the action's missingInformation and decides the
 * field's test tag, its label and which property of the copied action receives the entry. Keypad
 * digits and typing both write one remembered login string; the Login key calls loginConfirm,
 * which flags an empty PIN and otherwise sends the filled-in action over the current websocket.
 * The websocket and base URL arrive as MutableState holders, so whatever value they hold when read
 * is used.
 */
package net.selsania.korona.pos.next.sharedPos.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import kotlin.NotImplementedError
import kotlin.collections.first

import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse
import net.selsania.korona.pos.next.shared.components.GridButton
import net.selsania.korona.pos.next.shared.components.gridpad.GridPad
import net.selsania.korona.pos.next.shared.components.gridpad.GridPadCells
import net.selsania.korona.pos.next.shared.utils.PosNextImageRequest
import net.selsania.korona.pos.next.shared.views.View
import net.selsania.korona.pos.next.sharedPos.components.LoginCard
import net.selsania.korona.pos.next.sharedPos.websocket.PosNextWebsocket

/**
 * The first lambda given to LoginCard draws the image side and the second draws the form; maxWidth
 * is passed through unchanged.
 */
@Composable
fun View.LoginView(
    translations: LoginViewTranslations,
    missingInformationAction: RequestMissingInformationResponse.AuthorizeCashierAction,
    posNextWebsocket: MutableState<PosNextWebsocket?>,
    posNextBaseUrl: MutableState<String>,
    maxWidth: Dp
) {
    // Only the title row uses this shared vertical padding; the message row builds its own with no
    // top padding.
    val padding = Modifier.padding(top = 16.dp, bottom = 16.dp)
    LoginCard({
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.secondaryContainer)
        ) {
            // Reading posNextBaseUrl.value during composition makes the image follow later changes
            // to the base URL; with a base of X the request goes to
            // X/pos-next/v1/static/background-login.
            AsyncImage(
                model = PosNextImageRequest.create(staticBackgroundLoginImageUrl(posNextBaseUrl.value)),
                contentDescription = null,
                modifier = Modifier.fillMaxHeight(),
                contentScale = ContentScale.FillHeight
            )
        }
    }, {
        // Caps the form at 400dp wide while letting it shrink on narrow cards.
        Box(modifier = Modifier.widthIn(min = 0.dp, max = 400.dp)) {
            Column {
                Row(
                    modifier = padding.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center
                ) {
                    Text(text = translations.login, style = TextStyle(fontSize = 25.sp))
                }
                // The subtitle row is composed only when a message translation is present.
                translations.message?.let {
                    Row(
                        modifier = Modifier
                            .padding(top = 0.dp, bottom = 16.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center
                    ) {
                        Text(text = it, style = TextStyle(fontSize = 17.5.sp))
                    }
                }
                // Both values are remembered so they survive recomposition; login is the single
                // entry shared by the text field, the clear button, the keypad and loginConfirm.
                var isError by remember { mutableStateOf(false) }
                var login by remember { mutableStateOf("") }
                // A fixed height keeps the field and keypad block the same size whether or not the
                // message row is shown.
                Column(modifier = Modifier.height(330.dp)) {
                    Row {

                        // Typing and keypad presses both update the same login state, so the two
                        // input paths can be mixed.
                        TextField(value = login,
                            onValueChange = { login = it },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 5.dp)
                                .testTag(
                                    when (missingInformationAction.missingInformation.first().information.knownValue) {
                                        // The tag follows the requested credential; a null
                                        // knownValue throws NotImplementedError while composing,
                                        // and first() throws if missingInformation is empty.
                                        RequestMissingInformationResponse.AuthorizeCashierAction.Information.PIN -> "Pin"
                                        RequestMissingInformationResponse.AuthorizeCashierAction.Information.PASSWORD -> "Password"
                                        null -> throw NotImplementedError()
                                    }
                                ),
                            label = {
                                Text(
                                    text = when (missingInformationAction.missingInformation.first().information.knownValue) {
                                        // The label uses the same choice as the test tag, so a PIN
                                        // request shows translations.pin and a password request
                                        // shows translations.password.
                                        RequestMissingInformationResponse.AuthorizeCashierAction.Information.PIN -> translations.pin
                                        RequestMissingInformationResponse.AuthorizeCashierAction.Information.PASSWORD -> translations.password
                                        null -> throw NotImplementedError()
                                    }
                                )
                            },
                            leadingIcon = {
                                Icon(Icons.Default.Lock, contentDescription = null)
                            },
                            trailingIcon = {
                                IconButton(
                                    onClick = {
                                        login = ""
                                    }
                                ) {
                                    // Clearing empties the entry but leaves isError as it was
                                    // until the next Login press.
                                    Icon(Icons.Default.Clear, contentDescription = null)
                                }
                            },
                            isError = isError,
                            visualTransformation = PasswordVisualTransformation(),
                            singleLine = true
                        )
                    }
                    Row(horizontalArrangement = Arrangement.Start) {
                        Column {
                            // onEnter passes the login value current at the press; trimIndent on a
                            // single digit such as "7" returns it unchanged, so each key appends
                            // exactly one character.
                            NumberPadPin(onEnter = {
                                loginConfirm(
                                    missingInformationAction = missingInformationAction,
                                    posNextWebsocket = posNextWebsocket,
                                    login = login,
                                    isError = { isError = it },
                                    afterSend = { login = "" },
                                )
                            }, onInput = {
                                login += it.trimIndent()
                            })
                        }
                    }
                }
            }
        }
    }, maxWidth)
}

/**
 * The base URL is joined verbatim, so a base ending in a slash yields a double slash before
 * pos-next.
 */
private fun staticBackgroundLoginImageUrl(posNextBaseUrl: String) =
    "$posNextBaseUrl/pos-next/v1/static/background-login"

/**
 * Validates the entry, reports the result through isError, then sends a copy of the action
 * carrying the entry; afterSend is the hook the view uses to clear the field.
 */
private fun loginConfirm(
    missingInformationAction: RequestMissingInformationResponse.AuthorizeCashierAction,
    posNextWebsocket: MutableState<PosNextWebsocket?>,
    login: String,
    isError: (Boolean) -> Unit,
    afterSend: () -> Unit
) {
    // An empty entry is only rejected when a PIN is requested
    val inputError =
        missingInformationAction.missingInformation.first().information.knownValue ==
                RequestMissingInformationResponse.AuthorizeCashierAction.Information.PIN &&
                login.isEmpty()

    // Reporting before the early return means a valid attempt also resets an earlier error to
    // false.
    isError(inputError)
    if (inputError) return

    // When no websocket is set the safe call skips sending, so afterSend never runs and the entry
    // stays in the field with no error shown.
    posNextWebsocket.value?.send(
        when (missingInformationAction.missingInformation.first().information.knownValue) {
            // A PIN is sent as authorizationKey, while a password goes into password below; an
            // empty password passes the check and is sent as an empty string.
            RequestMissingInformationResponse.AuthorizeCashierAction.Information.PIN -> missingInformationAction.action.copy(
                authorizationKey = login
            )

            RequestMissingInformationResponse.AuthorizeCashierAction.Information.PASSWORD -> missingInformationAction.action.copy(
                password = login
            )

            // Matches the view's handling: an unknown credential kind fails instead of sending an
            // unfilled action.
            null -> throw NotImplementedError()
        }
    ) {
        // Runs as the trailing callback handed to send, so clearing the field depends on send
        // invoking it.
        afterSend()
    }
}

@Composable
private fun ColumnScope.NumberPadPin(onEnter: () -> Unit, onInput: (String) -> Unit) {
    // One size for every key keeps the digit labels and the Login label uniform.
    val textSize = 18.sp

    GridPad(
        cells = GridPadCells(4, 3),
        modifier = Modifier.padding(0.dp)
    ) {
        // Each digit key forwards its own character through onInput; none of the keys edit or
        // delete characters.
        item(0, 0, 1, 1) {
            GridButton(
                text = "7",
                fontSize = textSize
            ) { onInput("7") }
        }
        item(0, 1, 1, 1) {
            GridButton(
                text = "8",
                fontSize = textSize
            ) { onInput("8") }
        }
        item(0, 2, 1, 1) {
            GridButton(
                text = "9", fontSize = textSize,
            ) { onInput("9") }
        }

        item(1, 0, 1, 1) {
            GridButton(text = "4", fontSize = textSize) { onInput("4") }
        }
        item(1, 1, 1, 1) {
            GridButton(text = "5", fontSize = textSize) { onInput("5") }
        }
        item(1, 2, 1, 1) {
            GridButton(text = "6", fontSize = textSize) { onInput("6") }
        }

        item(2, 0, 1, 1) {
            GridButton(text = "1", fontSize = textSize) { onInput("1") }
        }
        item(2, 1, 1, 1) {
            GridButton(text = "2", fontSize = textSize) { onInput("2") }
        }
        item(2, 2, 1, 1) {
            GridButton(text = "3", fontSize = textSize) { onInput("3") }
        }
        item(3, 0, 1, 1) {
            // Zero takes a single cell so that Login can take the two cells to its right.
            GridButton(text = "0", fontSize = textSize) { onInput("0") }
        }
        // Spanning two cells puts Login at column 1 through column 2 of the last row, the only key
        // that calls onEnter.
        item(3, 1, 1, 2) {
            GridButton(
                text = "Login", fontSize = textSize,
                icon = Icons.AutoMirrored.Filled.Login
            ) { onEnter(); }
        }
    }
}
