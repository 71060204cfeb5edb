/*
 * Collects a studio account ID, API username and API password in three Compose text fields and
 * checks them together by calling isStudioAccountValid. The three values and the validity flag are
 * Compose state on a singleton object, so every caller shares one copy and the UI recomposes when
 * any of them changes. Each edit launches a coroutine that reruns checkValidity and writes
 * isValid, and one isValid value sets the error state of all three fields at once. Content must
 * store its onError callback before any check runs, because checkValidity forwards the stored
 * callback rather than a parameter.
 */
package net.selsania.korona.pos.next.sco.components.setupSteps

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.app.cli.isStudioAccountValid
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.SetupStep
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.StepTranslations

/**
 * Being an object, the entered credentials persist for as long as the object lives, including
 * after Content leaves composition.
 */
internal object StudioAPIAccount : SetupStep(Icons.Filled.Badge) {
    /**
     * Starts true so the fields are not shown in error before the first check completes.
     */
    override var isValid by mutableStateOf(true)
    /**
     * No-op until Content replaces it; checkValidity always uses whichever callback was stored
     * most recently.
     */
    override var onError:(String) -> Unit = {}

    /**
     * Empty by default; held in mutableStateOf so the text fields that read these values recompose
     * on every change, including clears.
     */
    var apiAccountId by mutableStateOf("")
    var apiUsername by mutableStateOf("")
    var apiPassword by mutableStateOf("")

    @Composable
    override fun Content(translations: StepTranslations, onError: (String) -> Unit) {
        // Stored first so that checks launched below report through the callback passed to this
        // composition.
        this.onError = onError

        // Coroutines launched from field edits use this scope, so they are cancelled when Content
        // leaves composition.
        val scope = rememberCoroutineScope()
        // Keyed on isValid, this runs on first composition and again whenever the flag flips. For
        // example, true → check returns false → key changes → effect restarts and checks again; if
        // that also returns false, the key is unchanged and it stops.
        LaunchedEffect(isValid) {
            isValid = checkValidity()
        }
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Heading(translations.enterKoronaStudioCredentials)
            Spacer(Modifier.height(16.dp))

            // Keeps the fields between 200 and 500 dp wide while the outer column fills the width.
            Column(
                modifier = Modifier.wrapContentWidth().widthIn(200.dp, 500.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Studio account ID field
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The clear button only sets the ID to empty and launches no check, so isValid
                    // keeps its last value until the next typed edit.
                    OutlinedTextField(
                        value = apiAccountId,
                        onValueChange = {
                            apiAccountId = it
                            scope.launch { isValid = checkValidity() }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(textAlign = TextAlign.Center),
                        label = { Text(translations.koronaStudioAccountId) },
                        trailingIcon = {
                            IconButton(onClick = { apiAccountId = "" }) {
                                Icon(Icons.Default.Clear, translations.clear)
                            }
                        },
                        isError = !isValid,
                        singleLine = true,
                    )
                }
                Spacer(Modifier.height(16.dp))

                // API username field
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Same pattern as the ID field: each edit triggers a check, and clearing does
                    // not.
                    OutlinedTextField(
                        value = apiUsername,
                        onValueChange = {
                            apiUsername = it
                            scope.launch { isValid = checkValidity() }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(textAlign = TextAlign.Center),
                        label = { Text(translations.koronaStudioApiUser) },
                        trailingIcon = {
                            IconButton(onClick = { apiUsername = "" }) {
                                Icon(Icons.Default.Clear, translations.clear)
                            }
                        },
                        isError = !isValid,
                        singleLine = true,
                    )
                }
                Spacer(Modifier.height(16.dp))

                // API password field
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Saved across configuration changes, local to this row, and hidden by
                    // default.
                    var passwordVisible by rememberSaveable { mutableStateOf(false) }

                    // The text is masked with PasswordVisualTransformation unless passwordVisible
                    // is true, and the keyboard is requested in password mode.
                    OutlinedTextField(
                        value = apiPassword,
                        onValueChange = {
                            apiPassword = it
                            scope.launch { isValid = checkValidity() }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(textAlign = TextAlign.Center),
                        label = { Text(translations.koronaStudioApiPassword) },
                        trailingIcon = {
                            val image = if (passwordVisible)
                                Icons.Filled.Visibility
                            else Icons.Filled.VisibilityOff

                            val description = if (passwordVisible) translations.hidePassword else translations.showPassword

                            IconButton(onClick = {passwordVisible = !passwordVisible}){
                                // The description names the action the button performs, so it
                                // reads "hide" while the password is shown.
                                Icon(imageVector = image, description)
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

    /**
     * Reads the base URL and the three current field values at call time, passes includeName as
     * false, and returns the validator's result unchanged.
     */
    override suspend fun checkValidity(): Boolean {
        return isStudioAccountValid(
            studioBaseUrl = StudioBaseUrl.studioBaseUrl,
            studioAccountId = apiAccountId,
            studioAPIUsername = apiUsername,
            studioAPIUserPassword = apiPassword,
            includeName = false,
            onError = onError
        )
    }
}
