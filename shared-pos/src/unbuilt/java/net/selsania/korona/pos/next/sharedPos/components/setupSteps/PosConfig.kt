/*
 * Collects a POS serial-number token for a setup step and marks the field as an error while the
 * step is invalid. Each edit stores the text in posToken and launches saveToken on a coroutine
 * tied to this composition. validateToken runs when the step first appears and again whenever
 * isValid changes. checkValidity accepts the token only if it parses as a UUID string.
 */
package net.selsania.korona.pos.next.sharedPos.components.setupSteps

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlinx.uuid.UUID

/**
 * As a singleton, posToken and isValid outlive recompositions. Both are Compose state, so any
 * change to them recomposes the readers in Content.
 */
object PosConfig : SetupStep(Icons.Filled.PointOfSale) {
    /**
     * Starts true, so no error text shows before anything has been checked.
     */
    override var isValid by mutableStateOf(true)
    /**
     * Does nothing until Content replaces it with the caller's handler.
     */
    override var onError: (String) -> Unit = {}

    var posToken by mutableStateOf("")

    @Composable
    override fun Content(translations: StepTranslations, onError: (String) -> Unit) {
        // Reassigned on every composition so that later onError calls reach the most recently
        // passed handler.
        PosConfig.onError = onError
        // Coroutines launched here are cancelled when Content leaves composition.
        val scope = rememberCoroutineScope()

        // Keyed on isValid, so this runs on first composition and after each flip of isValid, not
        // on every keystroke.
        LaunchedEffect(isValid) {
            validateToken()
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Heading(translations.setupKoronaPosNext)
            Spacer(Modifier.height(16.dp))
            Column(
                modifier = Modifier
                .wrapContentWidth()
                .widthIn(min = 200.dp, max = 500.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    OutlinedTextField(
                        value = posToken,
                        onValueChange = {
                            posToken = it
                            scope.launch {
                                // Each keystroke launches its own coroutine to save the token.
                                saveToken()
                            }
                        },
                        label = { Text(translations.posSerialNumber) },
                        trailingIcon = {
                            PosSetupTokenHelper()
                        },
                        supportingText = {
                            if (!isValid) {
                                // Appears only while isValid is false, matching isError below.
                                Text(
                                    text = translations.errorMessages.posSerialNumberNotValid
                                )
                            }
                        },
                        isError = !isValid,
                    )
                }
            }
        }
    }

    // The POS token is valid when it is a well-formed UUID string.
    override suspend fun checkValidity(): Boolean {
        // For example, "123e4567-e89b-12d3-a456-426614174000" passes and "abc" fails.
        return UUID.isValidUUIDString(posToken)
    }
}
