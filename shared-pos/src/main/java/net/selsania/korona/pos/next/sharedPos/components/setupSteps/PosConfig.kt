/*
 * Collects a POS token in a setup step and treats it as valid only when it parses as a UUID
 * string. The token, the validity flag and the error callback live on a singleton object as
 * Compose state, so they survive recomposition and every user of the step sees the same values.
 * Content shows a heading and a text field. Each edit, and the clear button, writes posToken first
 * and then rechecks validity in a coroutine. The field shows an error while isValid is false.
 */
package net.selsania.korona.pos.next.sharedPos.components.setupSteps

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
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

object PosConfig : SetupStep(Icons.Filled.PointOfSale) {
  /**
   * Starts true, but the effect in Content rechecks it on first composition, so an empty token
   * turns it false at once.
   */
  override var isValid: Boolean by mutableStateOf(true)
  override var onError: (String) -> Unit = { }

  var posToken by mutableStateOf("")

  /**
   * An empty token, which is what the clear button sets, fails this check.
   */
  override suspend fun checkValidity(): Boolean = UUID.isValidUUIDString(posToken)

  @OptIn(ExperimentalMaterial3Api::class)
  @Composable
  override fun Content(translations: StepTranslations, onError: (String) -> Unit) {
    // Stores the callback passed in on the object, so each recomposition replaces it with the
    // latest one.
    this.onError = onError
    val scope = rememberCoroutineScope()
    // Keyed on isValid, so it runs on first composition and again whenever isValid changes;
    // writing back the same value starts no further run.
    LaunchedEffect(isValid) { this@PosConfig.isValid = checkValidity() }
    Column (
      modifier = Modifier.fillMaxWidth().padding(10.dp),
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      Heading(translations.setupKoronaPosNext)
      Spacer(modifier = Modifier.height(16.dp))
      Column(
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.wrapContentWidth().widthIn(min = 200.dp, max = 500.dp)
      ) {
        Row {
          // The recheck in each handler runs in a launched coroutine after posToken has been
          // written, so it always tests the new text.
          OutlinedTextField(
            value = posToken,
            onValueChange = {
              posToken = it
              scope.launch { isValid = checkValidity() }
            },
            label = { Text(translations.posSerialNumber) },
            trailingIcon = {
              IconButton(onClick = {
                posToken = ""
                scope.launch { isValid = checkValidity() }
              }) {
                Icon(Icons.Default.Clear, translations.clear)
              }
            },
            supportingText = {
              if(!isValid) Text(translations.errorMessages.posSerialNumberNotValid)
            },
            isError = !isValid
          )
        }
      }
    }
  }
}
