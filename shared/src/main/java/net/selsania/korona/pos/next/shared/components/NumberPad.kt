/*
 * Draws a touch keypad inside a column and reports each key press to the caller: digit and symbol
 * keys pass their label text to onInput, and the confirm key calls onEnter. The 3×3 block of
 * digits 1 to 9 is the same for every NumberPadType, and the type only picks the grid size, the
 * bottom row and whether there is a fourth column. The pad keeps no state of its own, so the
 * caller must gather the strings it receives.
 */
package net.selsania.korona.pos.next.shared.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.filled.SubdirectoryArrowLeft
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.selsania.korona.pos.next.shared.components.gridpad.GridPad
import net.selsania.korona.pos.next.shared.components.gridpad.GridPadCells

/**
 * The strings sent to onInput are always exactly the button labels, so the caller parses what was
 * typed, such as "00" or the divider. onEnter receives no value.
 */
@Composable
fun ColumnScope.NumberPad(
    type: NumberPadType,
    currencyDivider: String,
    onEnter: () -> Unit,
    onInput: (String) -> Unit
) {
    // All keys share this text size except the "-" key in the INPUT layout, which uses 21.sp.
    val fontSize = 18.sp

    GridPad(
        cells = when (type) {
            NumberPadType.INPUT -> GridPadCells(4, 4)
            NumberPadType.AMOUNT -> GridPadCells(4, 4)
            NumberPadType.AMOUNT_POSITIVE -> GridPadCells(4, 4)
            NumberPadType.SERIAL_NUMBER -> GridPadCells(4, 3)
            NumberPadType.PIN -> GridPadCells(4, 3)
        },
        modifier = Modifier.padding(0.dp)
    ) {
        // Numbers 7 8 9, 4 5 6, 1 2 3
        item(0, 0, 1, 1) {
            // Row 0 holds the top digits 7 8 9 and row 2 holds 1 2 3, the order of a calculator or
            // till keypad rather than a phone keypad.
            GridButton("7", fontSize = fontSize, onClick = { onInput("7") })
        }
        item(0, 1, 1, 1) {
            GridButton("8", fontSize = fontSize, onClick = { onInput("8") })
        }
        item(0, 2, 1, 1) {
            GridButton("9", fontSize = fontSize, onClick = { onInput("9") })
        }
        item(1, 0, 1, 1) {
            GridButton("4", fontSize = fontSize, onClick = { onInput("4") })
        }
        item(1, 1, 1, 1) {
            GridButton("5", fontSize = fontSize, onClick = { onInput("5") })
        }
        item(1, 2, 1, 1) {
            GridButton("6", fontSize = fontSize, onClick = { onInput("6") })
        }
        item(2, 0, 1, 1) {
            GridButton("1", fontSize = fontSize, onClick = { onInput("1") })
        }
        item(2, 1, 1, 1) {
            GridButton("2", fontSize = fontSize, onClick = { onInput("2") })
        }
        item(2, 2, 1, 1) {
            GridButton("3", fontSize = fontSize, onClick = { onInput("3") })
        }

        // This when has a branch for every type, as does the one for cells, so a new NumberPadType
        // value needs a branch in both places.
        when (type) {
            NumberPadType.INPUT -> {
                // "0", "00" and the currency divider
                item(3, 0, 1, 1) {
                    GridButton("0", fontSize = fontSize, onClick = { onInput("0") })
                }
                item(3, 1, 1, 1) {
                    GridButton("00", fontSize = fontSize, onClick = { onInput("00") })
                }
                item(3, 2, 1, 1) {
                    // The divider given by the caller is both the label and the text sent, so
                    // passing "," shows "," and sends ",".
                    GridButton(currencyDivider, fontSize = fontSize, onClick = { onInput(currencyDivider) })
                }

                // Buttons enter, -, *
                item(0, 3, 2, 1) {
                    GridButton(
                        null,
                        icon = Icons.Default.SubdirectoryArrowLeft,
                        onClick = onEnter,
                        fontSize = fontSize
                    )
                }
                item(2, 3, 1, 1) {
                    GridButton("-", fontSize = 21.sp, onClick = { onInput("-") })
                }
                item(3, 3, 1, 1) {
                    GridButton("*", fontSize = fontSize, onClick = { onInput("*") })
                }
            }

            NumberPadType.AMOUNT -> {
                // "0", "00" and the currency divider
                item(3, 0, 1, 1) {
                    GridButton("0", fontSize = fontSize, onClick = { onInput("0") })
                }
                item(3, 1, 1, 1) {
                    GridButton("00", fontSize = fontSize, onClick = { onInput("00") })
                }
                item(3, 2, 1, 1) {
                    GridButton(currencyDivider, fontSize = fontSize, onClick = { onInput(currencyDivider) })
                }

                // Buttons enter, -
                item(0, 3, 3, 1) {
                    GridButton(
                        null,
                        icon = Icons.Default.SubdirectoryArrowLeft,
                        onClick = onEnter,
                        fontSize = fontSize
                    )
                }
                item(3, 3, 1, 1) {
                    GridButton("-", fontSize = fontSize, onClick = { onInput("-") })
                }
            }

            NumberPadType.AMOUNT_POSITIVE -> {
                // "0", "00" and the currency divider
                item(3, 0, 1, 1) {
                    GridButton("0", fontSize = fontSize, onClick = { onInput("0") })
                }
                item(3, 1, 1, 1) {
                    GridButton("00", fontSize = fontSize, onClick = { onInput("00") })
                }
                item(3, 2, 1, 1) {
                    GridButton(currencyDivider, fontSize = fontSize, onClick = { onInput(currencyDivider) })
                }

                // Buttons enter
                item(0, 3, 4, 1) {
                    GridButton(
                        null,
                        icon = Icons.Default.SubdirectoryArrowLeft,
                        onClick = onEnter,
                        fontSize = fontSize
                    )
                }
            }

            NumberPadType.SERIAL_NUMBER -> {
                // "0"
                item(3, 0, 1, 1) {
                    GridButton("0", fontSize = fontSize, onClick = { onInput("0") })
                }

                // Buttons enter
                item(3, 1, 1, 2) {
                    GridButton(
                        null,
                        icon = Icons.Default.SubdirectoryArrowLeft,
                        onClick = onEnter,
                        fontSize = fontSize
                    )
                }
            }

            NumberPadType.PIN -> {
                // "0"
                item(3, 0, 1, 1) {
                    GridButton("0", fontSize = fontSize, onClick = { onInput("0") })
                }

                // Buttons enter
                item(3, 1, 1, 2) {
                    // The key shows a "Login" label and login icon but still calls onEnter, like
                    // every other confirm key. With no "00" or divider key, onInput only ever
                    // receives single digits here.
                    GridButton(
                        "Login",
                        icon = Icons.AutoMirrored.Filled.Login,
                        onClick = onEnter,
                        fontSize = fontSize
                    )
                }
            }
        }
    }
}
