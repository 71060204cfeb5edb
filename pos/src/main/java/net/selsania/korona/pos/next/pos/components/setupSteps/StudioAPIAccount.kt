/*
 * Provides the setup step that collects a KORONA Studio API account ID, username and password and
 * checks them. The three values live as Compose state on the object, so the fields, the clear
 * buttons and checkValidity all read and write the same copies. Content shows one text field per
 * value, and the first composition and each edit launch checkValidity. checkValidity passes the
 * values, together with the base URL from StudioBaseUrl, to isStudioAccountValid. The returned
 * Boolean becomes isValid, and when it is false all three fields are marked as errors at once.
 */
package net.selsania.korona.pos.next.pos.components.setupSteps

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cafe.adriel.lyricist.LocalStrings
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.app.cli.isStudioAccountValid
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.SetupStep
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.StepTranslations

@Composable
private fun StudioAPIAccountUsernameButton() {

    // Empties the username in the object's state, so the bound field redraws blank; it does not
    // start a new check.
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
    Icon(Icons.Default.Clear, LocalStrings.current.clear)
}


@Composable
private fun StudioAPIAccountIdButton() {

    // Same as the username button but for apiAccountId; again no check is run here.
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

object StudioAPIAccount : SetupStep(Icons.Filled.Badge) {

    /**
     * Starts true so the fields are not marked as errors before the first check finishes;
     * afterwards it holds the last result of checkValidity.
     */
    override var isValid by mutableStateOf(true)

    // Error callback, set from Content
    override var onError: (error: String) -> Unit = {}

    // Credentials of the KORONA Studio API account
    var apiAccountId by mutableStateOf("")
    var apiUsername by mutableStateOf("")
    /**
     * Kept as ordinary Compose state; only the text field masks it on screen.
     */
    var apiPassword by mutableStateOf("")

    // Check the validity of the current credentials
    override suspend fun checkValidity(): Boolean {
        // The base URL is read from StudioBaseUrl at the moment of the call, so a value changed in
        // that step is used by the next check. The arguments go in the order account ID, username,
        // password, then false and the current onError callback.
        return isStudioAccountValid(
            StudioBaseUrl.studioBaseUrl,
            apiAccountId,
            apiUsername,
            apiPassword,
            false,
            onError
        )
    }

    @Composable
    override fun Content(translations: StepTranslations, onError: (error: String) -> Unit) {
        // Assigned on every composition so that checks started later report to the caller's
        // current callback.
        StudioAPIAccount.onError = onError

        val coroutineScope = rememberCoroutineScope()
        // Keyed on isValid, so it runs at first composition and whenever the result flips.
        // Credentials already held from an earlier visit are checked as soon as the step is shown.
        LaunchedEffect(isValid) {
            isValid = checkValidity()
        }

        Column(
            modifier = Modifier.Companion.fillMaxWidth(),
            horizontalAlignment = Alignment.Companion.CenterHorizontally
        ) {
            Heading(translations.enterKoronaStudioCredentials)
            Spacer(modifier = Modifier.Companion.height(16.dp))
            Column(
                modifier = Modifier.Companion.wrapContentWidth().widthIn(
                    min = 200.dp,
                    max = 500.dp
                ),
                horizontalAlignment = Alignment.Companion.Start
            ) {
                // API Account ID
                Row(verticalAlignment = Alignment.Companion.Top) {
                    // The single isValid flag drives isError on all three fields, so a failed
                    // check marks every field, not only the one just edited.
                    OutlinedTextField(
                        value = apiAccountId,
                        onValueChange = {
                            apiAccountId = it
                            coroutineScope.launch {
                                // Each keystroke launches its own check in the composition's
                                // scope; those coroutines are cancelled when Content leaves the
                                // composition.
                                isValid = checkValidity()
                            }
                        },
                        modifier = Modifier.Companion.fillMaxWidth(),
                        textStyle = TextStyle(textAlign = TextAlign.Center),
                        label = { Text(translations.koronaStudioAccountId) },
                        trailingIcon = {
                            Icon(
                                imageVector = Icons.Filled.Badge,
                                contentDescription = null
                            )
                        },
                        isError = !isValid,
                        singleLine = true,
                    )
                }
                Spacer(modifier = Modifier.Companion.height(16.dp))

                // API Username
                Row(verticalAlignment = Alignment.Companion.Top) {
                    OutlinedTextField(
                        value = apiUsername,
                        onValueChange = {
                            apiUsername = it
                            coroutineScope.launch {
                                // Same pattern as the account ID field: store the new text first,
                                // then recheck in the background with the updated value.
                                isValid = checkValidity()
                            }
                        },
                        modifier = Modifier.Companion.fillMaxWidth(),
                        textStyle = TextStyle(textAlign = TextAlign.Center),
                        label = { Text(translations.koronaStudioApiUser) },
                        trailingIcon = {
                            Icon(
                                imageVector = Icons.Filled.Person,
                                contentDescription = null
                            )
                        },
                        isError = !isValid,
                        singleLine = true,
                    )
                }
                Spacer(modifier = Modifier.Companion.height(16.dp))

                // API Password
                Row(verticalAlignment = Alignment.Companion.Top) {
                    // rememberSaveable keeps the show/hide choice across recomposition and
                    // saved-state restore, such as a configuration change; it starts hidden.
                    var passwordVisible by rememberSaveable { mutableStateOf(false) }
                    // PasswordVisualTransformation masks the text only on screen, while
                    // apiPassword holds the typed characters. The Password keyboard type asks the
                    // keyboard to treat the input as a password.
                    OutlinedTextField(
                        value = apiPassword,
                        onValueChange = {
                            apiPassword = it
                            coroutineScope.launch {
                                isValid = checkValidity()
                            }
                        },
                        modifier = Modifier.Companion.fillMaxWidth(),
                        textStyle = TextStyle(textAlign = TextAlign.Center),
                        label = { Text(translations.koronaStudioApiPassword) },
                        trailingIcon = {
                            val image =
                                if (passwordVisible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff
                            val description =
                                if (passwordVisible) translations.hidePassword else translations.showPassword
                            IconButton(
                                onClick = { passwordVisible = !passwordVisible },
                            ) {
                                // Icon and description swap together: while hidden it shows
                                // VisibilityOff and offers showPassword, while visible it shows
                                // Visibility and offers hidePassword.
                                Icon(imageVector = image, contentDescription = description)
                            }
                        },
                        isError = !isValid,
                        visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        singleLine = true,
                    )
                }
            }
        }
    }
}
