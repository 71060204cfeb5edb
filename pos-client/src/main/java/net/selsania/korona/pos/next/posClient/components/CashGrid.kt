/*
 * Builds the cash payment area of the POS screen from the current transaction's currency and the
 * POS profile's settings. The currency's denominations are filtered, turned into Cash entries and
 * sorted by amount, then split into a three-column grid of banknotes above a four-column grid of
 * coins. Each button sends an AddPaymentAction carrying that denomination's amount over the POS
 * websocket, and does nothing when no websocket is set.
 */
package net.selsania.korona.pos.next.posClient.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.lyricist.LocalStrings

import com.ionspin.kotlin.bignum.decimal.BigDecimal

import net.selsania.korona.pos.next.model.app.message.AddPaymentAction
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.model.app.message.Reference
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.shared.components.GridButton
import net.selsania.korona.pos.next.shared.components.gridpad.GridPad
import net.selsania.korona.pos.next.shared.components.gridpad.GridPadCells
import net.selsania.korona.pos.next.shared.utils.formatPrice
import net.selsania.korona.pos.next.shared.utils.imagePathExists

@Composable
fun ColumnScope.CashGrid(posUI: PosUI) {
    // Cash Section
    Row {
        Text(LocalStrings.current.cash)
    }
    // If either the profile or the transaction's currency is null, denominations ends up as an
    // empty list, so neither grid is drawn.
    val posProfile = posUI.posConfiguration.value?.posProfile
    val currency = posUI.transaction.value?.currency
    val denominations = posProfile?.let { profile ->
        // Skip 500 denominations, and coins when the profile only shows bank notes
        currency?.denominations?.filter {
            it.value.compare(BigDecimal.fromInt(500)) != 0 && (!profile.showOnlyBankNotesForDenomination || it.denominationType.knownValue != PosTransaction.Currency.Denomination.DenominationType.COIN)
        }?.map {
            // An unknown denomination type throws NotImplementedError, both here and in the
            // image-path suffix. For a currency with ISO code EUR, a 20 banknote gets the path
            // notes/eur/eur_20_note.png and a 2 coin gets notes/eur/eur_2.png.
            Cash(
                (it.value).formatPrice(currency.symbol, LocalStrings.current.currencyDivider),
                it.value,
                denominationType = it.denominationType.knownValue ?: throw NotImplementedError(),
                imagePath = "notes/${currency.isoCode.lowercase()}/${
                    currency.isoCode.lowercase()
                }_${it.value.toPlainString()}${
                    when (it.denominationType.knownValue) {
                        PosTransaction.Currency.Denomination.DenominationType.COIN -> ""
                        PosTransaction.Currency.Denomination.DenominationType.BANKNOTE -> "_note"
                        null -> throw NotImplementedError()
                    }
                }.png"
            )
        }?.sortedByDescending { it.amount }.orEmpty()
    } ?: listOf()

    // Both sections take weight 1f inside this row. When both are present they split the height
    // equally, and when only one is present it fills the whole area.
    Row(Modifier.weight(8f)) {
        Column(Modifier.fillMaxSize()) {
            val notes = denominations.filter {
                it.denominationType == PosTransaction.Currency.Denomination.DenominationType.BANKNOTE
            }
            if (notes.isNotEmpty()) {
                Row(
                    Modifier.weight(1f)
                ) {
                    // The row count is the ceiling of notes divided by three. For example, 7 notes
                    // give (7 + 2) / 3 = 3 rows, and chunked(3) fills them as 3, 3 and 1 cells.
                    GridPad(
                        GridPadCells((notes.size + 2) / 3, 3),
                        Modifier.padding(0.dp)
                    ) {
                        val coin = notes
                        // The outer index picks the grid row and the inner index picks the column.
                        // Because the list is sorted in descending order, the largest note sits
                        // top-left.
                        coin.chunked(3).forEachIndexed { index, cash ->
                            cash.forEachIndexed { ind, it ->
                                item(index, ind) {
                                    // The image is shown only when its file exists, and otherwise
                                    // the formatted price is shown as text, so each button shows
                                    // exactly one of the two.
                                    GridButton(
                                        text = if (imagePathExists(it.imagePath)) null else it.description,
                                        onClick = {
                                            posUI.posWebsocket.value?.send(
                                                AddPaymentAction(
                                                    "", Reference.Number("1"), it.amount
                                                )
                                            )
                                        },
                                        imagePath = if (imagePathExists(it.imagePath)) it.imagePath else null
                                    )
                                }
                            }
                        }
                    }
                }
            }
            val coins = denominations.filter {
                it.denominationType == PosTransaction.Currency.Denomination.DenominationType.COIN
            }
            if (coins.isNotEmpty()) {
                Row(
                    Modifier.weight(1f)
                ) {
                    // Same ceiling division with four columns. For example, 5 coins give (5 + 3) /
                    // 4 = 2 rows, filled as 4 and 1 cells.
                    GridPad(
                        GridPadCells((coins.size + 3) / 4, 4),
                        Modifier.padding(0.dp)
                    ) {
                        val coin = coins
                        coin.chunked(4).forEachIndexed { index, cash ->
                            cash.forEachIndexed { ind, it ->
                                item(index, ind) {
                                    // Text falls back to the formatted price when the image file
                                    // is missing, while the image path is passed on as it is.
                                    GridButton(
                                        text = if (imagePathExists(it.imagePath)) null else it.description,
                                        onClick = {
                                            posUI.posWebsocket.value?.send(
                                                AddPaymentAction(
                                                    "", Reference.Number("1"), it.amount
                                                )
                                            )
                                        },
                                        imagePath = it.imagePath
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    // End Cash Section
}
