/*
 * Renders a read-only dropdown picker that maps string keys to display items, each with text and
 * an optional icon. The chosen key lives in a caller-owned MutableState. The text field reads that
 * key to show the matching item, and a menu click writes the new key into it before calling
 * onValueChange. Whether the menu is open is local remembered state, opened through the box's
 * expand callback and closed by a pick or a dismissal.
 */
package net.selsania.korona.pos.next.shared.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MenuAnchorType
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * Example: with options {"a" -> text "Apple"}, a currentValue of "a" shows Apple, while "z" shows
 * z with no option icon. Clicking Apple sets currentValue to "a" even if onValueChange does
 * nothing, because this code updates both.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Select(
    label: @Composable () -> Unit,
    currentValue: MutableState<String>,
    onValueChange: (String) -> Unit,
    options: Map<String, SelectItem>,
    leadingIcon: ImageVector? = null,
    enabled: Boolean = true
) {
    // Starts closed and is not keyed, so it persists across recompositions and is changed only by
    // the expand callback, a dismissal or an item click.
    var expanded by remember { mutableStateOf(false) }
    // Keyed on enabled so the lambda is rebuilt when enabled changes; while disabled, open
    // requests are ignored.
    val onExpandedChange: (Boolean) -> Unit = remember(enabled) {
        { newExpanded -> if (enabled) expanded = newExpanded }
    }

    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = onExpandedChange
    ) {
        // Icon precedence: the selected option's icon, else leadingIcon, else no leading icon.
        val icon = options[currentValue.value]?.icon
            ?.let {
                // Wrapped as a composable lambda because the leadingIcon slot takes one, and a
                // null result leaves the slot empty.
                @Composable {
                    Icon(
                        imageVector = it,
                        contentDescription = null
                    )
                }
            }
            ?: leadingIcon?.let {
                @Composable {
                    Icon(
                        imageVector = it,
                        contentDescription = null
                    )
                }
            }

        // Shows the option text for the current key, or the raw key itself when it is not in
        // options. readOnly with a no-op onValueChange means only menu clicks change the value.
        TextField(
            value = options[currentValue.value]?.text ?: currentValue.value,
            onValueChange = { },
            modifier = Modifier
                .menuAnchor(MenuAnchorType.PrimaryEditable, true)
                .fillMaxWidth(),
            enabled = enabled,
            readOnly = true,
            label = label,
            leadingIcon = icon,
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(
                    expanded = expanded
                )
            }
        )
        // Dismissing, such as tapping outside the menu, only closes it and keeps the current
        // value.
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = {
                expanded = false
            }
        ) {
            // Menu order follows the iteration order of the given map.
            for (item in options) {
                // The click order matters: currentValue is set before onValueChange runs, so the
                // callback already sees the new key. Items are disabled together with the field.
                DropdownMenuItem(
                    text = {
                        Row (
                            verticalAlignment = Alignment.Top
                        ) {
                            // Items without an icon show their text only, with no 8 dp gap in
                            // front of it.
                            item.value.icon?.let {
                                Icon(
                                    imageVector = it,
                                    contentDescription = null,
                                    modifier = Modifier.padding(end = 8.dp)

                                )
                            }
                            Text(
                                item.value.text
                            )
                        }
                    },
                    onClick = {
                        currentValue.value = item.key
                        onValueChange(item.key)
                        expanded = false
                    },
                    enabled = enabled
                )
            }
        }
    }
}
