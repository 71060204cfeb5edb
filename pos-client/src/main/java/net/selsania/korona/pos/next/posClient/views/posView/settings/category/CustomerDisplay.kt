/*
 * Renders the customer display section of the settings screen. It reads the address and token held
 * by WebsocketCustomerDisplay. Only when both are present does it encode them as JSON into a
 * styled QR code that a display can scan to connect. Below the code it lists the entries of
 * WebsocketCustomerDisplay.connections with their IP and creation time. A missing customer display
 * configuration in posUI only adds a warning card, and when the address or token is null the
 * column stays empty.
 */
package net.selsania.korona.pos.next.posClient.views.posView.settings.category

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cast
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.lyricist.LocalStrings
import io.github.alexzhirkevich.qrose.options.QrBallShape
import io.github.alexzhirkevich.qrose.options.QrBrush
import io.github.alexzhirkevich.qrose.options.QrFrameShape
import io.github.alexzhirkevich.qrose.options.QrLogoPadding
import io.github.alexzhirkevich.qrose.options.QrLogoShape
import io.github.alexzhirkevich.qrose.options.QrPixelShape
import io.github.alexzhirkevich.qrose.options.brush
import io.github.alexzhirkevich.qrose.options.circle
import io.github.alexzhirkevich.qrose.options.roundCorners
import io.github.alexzhirkevich.qrose.options.solid
import io.github.alexzhirkevich.qrose.rememberQrCodePainter
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.websocket.customerdisplay.WebsocketCustomerDisplay
import net.selsania.korona.pos.next.shared.components.ErrorCard
import net.selsania.korona.pos.next.shared.utils.logoImagePainter
import net.selsania.korona.pos.next.shared.utils.toLocalFormat

/**
 * Title text for the category, taken from the current Lyricist strings.
 */
@Composable
private fun CustomerDisplayText() {
    val translations = LocalStrings.current

    Text(text = translations.customerDisplay)
}

/**
 * Icon for the category, drawn with an empty content description.
 */
@Composable
private fun CustomerDisplayIcon() {
    Icon(imageVector = Icons.Default.Cast, contentDescription = "")
}

/**
 * Shared serializer for the QR payload; ignoreUnknownKeys only affects decoding, so the encoded
 * text holds exactly the two QrCode fields.
 */
private val json = Json {
    ignoreUnknownKeys = true
}

@Composable
fun CategoryCustomerDisplay(posUI: PosUI) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val logoPainter = logoImagePainter()
        // Both values are read from the shared WebsocketCustomerDisplay object at composition
        // time.
        val token = WebsocketCustomerDisplay.token
        val ipAddress = WebsocketCustomerDisplay.ipAddress

        if (ipAddress != null && token != null) {
            // The QR code carries the connection data the customer display needs
            val qrData = json.encodeToString(QrCode(ipAddress, token))
            val qrcodePainter = rememberQrCodePainter(qrData) {
                // Overlays the same logo used in the connection list, clipped to a circle; size
                // and padding are given as fractions, not dp.
                logo {
                    painter = logoPainter
                    padding = QrLogoPadding.Natural(0.1f)
                    shape = QrLogoShape.circle()
                    size = 0.2f
                }

                shapes {
                    ball = QrBallShape.circle()
                    darkPixel = QrPixelShape.roundCorners()
                    frame = QrFrameShape.roundCorners(.25f)
                }

                colors {
                    // Dark modules get a diagonal gradient from the top-left corner to (it, it),
                    // where it is the size the library passes in, so the colour runs from deep to
                    // light orange across the code.
                    dark = QrBrush.brush {
                        Brush.linearGradient(
                            0f to Color(239, 86, 1),
                            1f to Color(247, 147, 30),
                            start = Offset.Zero,
                            end = Offset(it, it),
                        )
                    }

                    // Finder frames stay solid black while the other dark pixels use the gradient.
                    frame = QrBrush.solid(Color.Black)
                }
            }

            // A missing configuration only adds the error card above; it does not hide the QR code
            // or the connection list.
            if (posUI.posConfiguration.value?.posCustomerDisplayConfiguration == null) {
                Row(modifier = Modifier.padding(top = 16.dp)) {
                    ErrorCard(LocalStrings.current.noCustomerDisplayConfiguration)
                }
            }
            Row(modifier = Modifier.padding(top = 16.dp)) {
                Text(text = LocalStrings.current.connectByScanningQrCode)
            }
            Row(modifier = Modifier.padding(top = 16.dp)) {
                Column {
                    // All four colours are fixed so the card keeps a white background and black
                    // content whatever the theme or enabled state.
                    Card(colors = CardColors(
                        containerColor = Color.White,
                        contentColor = Color.Black,
                        disabledContainerColor = Color.White,
                        disabledContentColor = Color.Black
                    )) {
                        // The painter scales to the available width, capped at 250 dp with 4 dp
                        // inner padding.
                        Image(
                            modifier = Modifier
                                .widthIn(max = 250.dp)
                                .padding(4.dp),
                            painter = qrcodePainter,
                            contentDescription = ""
                        )
                    }
                }
            }
            Row(modifier = Modifier.padding(top = 16.dp, bottom = 16.dp)) {
                Text(
                    text = LocalStrings.current.connectedDevises,
                    style = TextStyle(fontSize = 25.sp)
                )
            }
            // connections is iterated as key-value entries, and each value supplies the ip and
            // created fields shown below.
            val connections = WebsocketCustomerDisplay.connections
            Row {
                // An empty list shows a message; otherwise a divider is drawn above the first
                // entry so each item sits between dividers.
                if (connections.isEmpty()) {
                    Row {
                        Text(text = LocalStrings.current.noConnectedDevises)
                    }
                } else {
                    Row {
                        HorizontalDivider()
                    }
                }
            }
            connections.forEach {
                Row {
                    ListItem(
                        headlineContent = { Text("Customer display") },
                        supportingContent = { Text(it.value.ip) },
                        leadingContent = { Image(logoImagePainter(), contentDescription = null) },
                        trailingContent = {
                            val time = it.value.created.toLocalDateTime(TimeZone.currentSystemDefault())
                            Text(time.toLocalFormat(LocalStrings.current.currentLanguageTag))
                        }
                    )
                }
                Row {
                    HorizontalDivider()
                }
            }
        }
    }
}
