/*
 * Draws the cashier login screen: a background image fetched from the server base URL, a title, an
 * optional message, a masked entry field and a numeric keypad. The entered text lives in
 * remembered Compose state, and keypad presses append digits to it. The Login button passes the
 * current text to loginConfirm, which checks it, copies it into the pending authorize action as
 * either the PIN or the password, and sends that action over the websocket. The kind of value
 * asked for is taken from the first entry of missingInformation, both for the field's label and
 * test tag and for which action field gets filled. In the callback given to send, the field is
 * emptied and then afterLogin runs.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse
import net.selsania.korona.pos.next.shared.components.GridButton
import net.selsania.korona.pos.next.shared.components.gridpad.GridPad
import net.selsania.korona.pos.next.shared.components.gridpad.GridPadCells
import net.selsania.korona.pos.next.shared.utils.PosNextImageRequest
import net.selsania.korona.pos.next.shared.views.View
import net.selsania.korona.pos.next.sharedPos.components.LoginCard
import net.selsania.korona.pos.next.sharedPos.websocket.PosNextWebsocket

/**
 * Both MutableState parameters are read only when needed. posNextBaseUrl.value is read during
 * composition, so a change to it recomposes the background with the new image URL.
 * posNextWebsocket.value is read inside the click handler, so the connection present at the moment
 * Login is pressed is the one used.
 */
@Composable
fun View.LoginView(
    translations: LoginViewTranslations,
    missingInformationAction: RequestMissingInformationResponse.AuthorizeCashierAction,
    posNextWebsocket: MutableState<PosNextWebsocket?>,
    posNextBaseUrl: MutableState<String>,
    maxWidth: Dp,
    afterLogin: () -> Unit = {},
) {
    LoginCard(
        background = {
            Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.secondaryContainer)) {
                // FillHeight scales the image to the full height of the box and lets its width
                // follow the aspect ratio. The null contentDescription marks the image as
                // decorative for accessibility.
                AsyncImage(
                    model = PosNextImageRequest.create(staticBackgroundLoginImageUrl(posNextBaseUrl = posNextBaseUrl.value)),
                    contentDescription = null,
                    modifier = Modifier.fillMaxHeight(),
                    contentScale = ContentScale.FillHeight,
                )
            }
        },
        form = {
            Box(modifier = Modifier.widthIn(min = 0.dp, max = 400.dp)) {
                Column {
                    Row(
                        modifier = Modifier.padding(top = 16.dp, bottom = 16.dp).fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text(text = translations.login, style = TextStyle(fontSize = 25.sp))
                    }
                    // The extra row is added only when a message is present, so without one the
                    // field sits directly under the title.
                    translations.message?.let {
                        Row(
                            modifier = Modifier.padding(bottom = 16.dp).fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top,
                        ) {
                            Text(text = it, style = TextStyle(fontSize = 17.5.sp))
                        }
                    }
                    // Both values are kept across recompositions by remember. isError is set only
                    // by loginConfirm, so editing or clearing the field leaves an error state
                    // shown until Login is pressed again.
                    var isError by remember { mutableStateOf(false) }
                    var login by remember { mutableStateOf("") }
                    // The field and keypad share a fixed 330dp height.
                    Column(modifier = Modifier.height(330.dp)) {
                        // Only the first missingInformation entry is consulted, so the list must
                        // hold at least one entry, because first() throws on an empty list.
                        val missingInformationKnown =
                            missingInformationAction.missingInformation.first().information.knownValue
                        Row(verticalAlignment = Alignment.Top) {
                            TextField(
                                value = login,
                                onValueChange = { login = it },
                                modifier = Modifier.fillMaxWidth().padding(bottom = 5.dp).testTag(
                                    when (missingInformationKnown) {
                                        RequestMissingInformationResponse.AuthorizeCashierAction.Information.PIN -> "Pin"
                                        RequestMissingInformationResponse.AuthorizeCashierAction.Information.PASSWORD -> "Password"
                                        null -> TODO()
                                    }
                                ),
                                label = {
                                    Text(
                                        text =
                                            when (missingInformationKnown) {
                                                RequestMissingInformationResponse.AuthorizeCashierAction.Information.PIN -> translations.pin
                                                RequestMissingInformationResponse.AuthorizeCashierAction.Information.PASSWORD -> translations.password
                                                null -> TODO()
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
                                        Icon(
                                            Icons.Default.Clear,
                                            translations.clear,
                                        )
                                    }
                                },
                                isError = isError,
                                visualTransformation = PasswordVisualTransformation(),
                                singleLine = true,
                            )
                        }
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            Column {
                                // onInput appends each key's text to login. For example, "12"
                                // followed by a press of 3 gives "123". trimIndent leaves single
                                // digits unchanged. The onEnter lambda reads login through its
                                // state delegate, so it sends whatever the field holds at click
                                // time, not the value from when the lambda was created.
                                NumberPadPin(
                                    onEnter = {
                                        loginConfirm(
                                            missingInformationAction = missingInformationAction,
                                            posNextWebsocket = posNextWebsocket,
                                            login = login,
                                            setError = { isError = it },
                                            setLogin = { login = "" },
                                            afterLogin = afterLogin,
                                        )
                                    },
                                    onInput = { login += it.trimIndent() },
                                )
                            }
                        }
                    }
                }
            }
        },
        maxWidth = maxWidth,
    )
}

/**
 * The fixed path is appended to the base exactly as given, so a base that ends in "/" produces a
 * double slash before "pos-next".
 */
private fun staticBackgroundLoginImageUrl(posNextBaseUrl: String) =
    "$posNextBaseUrl/pos-next/v1/static/background-login"

/**
 * Lays out ten digit keys and a Login key on a 4 by 3 grid. The ColumnScope receiver means it can
 * only be called inside a Column, as LoginView does.
 */
@Composable
private fun ColumnScope.NumberPadPin(
    onEnter: () -> Unit,
    onInput: (String) -> Unit,
) {
    // All keys share one font size so the grid looks even.
    val fontSize = 18.sp

    GridPad(
        GridPadCells(rows = 4, columns = 3),
        Modifier.padding(0.dp),
    ) {
        // 789
        // 456
        // 123
        // 0 followed by the login button spanning two columns
        item(row = 0, column = 0, rowSpan = 1, columnSpan = 1) { GridButton(text = "7", fontSize = fontSize) { onInput("7") } }
        item(row = 0, column = 1, rowSpan = 1, columnSpan = 1) { GridButton(text = "8", fontSize = fontSize) { onInput("8") } }
        item(row = 0, column = 2, rowSpan = 1, columnSpan = 1) { GridButton(text = "9", fontSize = fontSize) { onInput("9") } }
        item(row = 1, column = 0, rowSpan = 1, columnSpan = 1) { GridButton(text = "4", fontSize = fontSize) { onInput("4") } }
        item(row = 1, column = 1, rowSpan = 1, columnSpan = 1) { GridButton(text = "5", fontSize = fontSize) { onInput("5") } }
        item(row = 1, column = 2, rowSpan = 1, columnSpan = 1) { GridButton(text = "6", fontSize = fontSize) { onInput("6") } }
        item(row = 2, column = 0, rowSpan = 1, columnSpan = 1) { GridButton(text = "1", fontSize = fontSize) { onInput("1") } }
        item(row = 2, column = 1, rowSpan = 1, columnSpan = 1) { GridButton(text = "2", fontSize = fontSize) { onInput("2") } }
        item(row = 2, column = 2, rowSpan = 1, columnSpan = 1) { GridButton(text = "3", fontSize = fontSize) { onInput("3") } }
        item(row = 3, column = 0, rowSpan = 1, columnSpan = 1) { GridButton(text = "0", fontSize = fontSize) { onInput("0") } }

        // The Login key occupies columns 1 and 2 of the last row, filling the space beside 0. It
        // calls onEnter directly and adds nothing to the field.
        item(
            row = 3,
            column = 1,
            rowSpan = 1,
            columnSpan = 2,
        ) { GridButton(text = "Login", icon = Icons.AutoMirrored.Filled.Login, fontSize = fontSize, onClick = onEnter) }
    }
}

/**
 * Checks the entered value against the required kind, then sends the pending action with it filled
 * in. setLogin empties the field after the send completes, and afterLogin runs next.
 */
private fun loginConfirm(
    missingInformationAction: RequestMissingInformationResponse.AuthorizeCashierAction,
    posNextWebsocket: MutableState<PosNextWebsocket?>,
    login: String,
    setError: (Boolean) -> Unit,
    setLogin: () -> Unit,
    afterLogin: () -> Unit,
) {
    // Only an empty PIN counts as an error, and an empty password goes through. For example, with
    // PIN required and login "", error is true and nothing is sent. With PASSWORD required and
    // login "", error is false and the action is sent with an empty password.
    val error =
        missingInformationAction.missingInformation.first().information.knownValue ==
            RequestMissingInformationResponse.AuthorizeCashierAction.Information.PIN &&
            login.isEmpty()

    // setError runs before the early return, so a successful check also turns off an error shown
    // from an earlier attempt.
    setError(error)

    if (error) {
        return
    }

    // If no websocket is set, the safe call skips send entirely. In that case the callback never
    // runs, the field keeps its text and afterLogin is not called.
    posNextWebsocket.value?.send(
        action = when (missingInformationAction.missingInformation.first().information.knownValue) {
            // copy keeps every other property of the pending action and replaces only the pin.
            RequestMissingInformationResponse.AuthorizeCashierAction.Information.PIN -> {
                missingInformationAction.action.copy(
                    pin = login,
                )
            }

            // In the same way, only the password is replaced here, and the pin stays as it was in
            // the pending action.
            RequestMissingInformationResponse.AuthorizeCashierAction.Information.PASSWORD -> {
                missingInformationAction.action.copy(
                    password = login,
                )
            }

            null -> TODO()
        },
    ) {
        // The field is emptied before afterLogin runs, so any follow-up work starts with a cleared
        // entry.
        setLogin()
        afterLogin()
    }
}
