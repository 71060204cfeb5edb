/*
 * Splits the customer's screen between the SCO template web view and an optional promotions web
 * view. The promotions configuration decides the side and the share. With no configuration, or no
 * position in it, the template fills the whole box. Otherwise a Column (top, bottom) or Row (left,
 * right) gives the promotions view weight `share` and the template the rest.
 */
package net.selsania.korona.pos.next.scoClient.views.sco

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.components.PromotionsWebView
import net.selsania.korona.pos.next.scoClient.components.webview.ScoWebView
import net.selsania.korona.pos.next.scoClient.utils.Position

/**
 * The customer's screen: the SCO template, with the promotions browser beside it on the side and
 * in the share of the screen that the configuration names.
 */
@Composable
fun BoxWithConstraintsScope.ScoView(scoUI: ScoUI) {
    val promotions = scoUI.promotionsBrowserConfiguration.value
    // Clamping keeps both weights above zero. For example, 0.3 gives promotions 0.3 and the
    // template 0.7, while 1.5 is cut to 0.99, leaving the template 0.01.
    val share = promotions?.percentage?.coerceIn(0.01f, 0.99f) ?: 0f
    // Both views are lambdas that take a Modifier, so the same content can be weighted inside
    // either a Column or a Row.
    val template = @Composable { m: Modifier -> Box(m) { ScoWebView(scoUI) } }
    val ads = @Composable { m: Modifier -> Box(m) { PromotionsWebView(scoUI) } }
    when (promotions?.position) {
        null -> template(Modifier.fillMaxSize())
        Position.TOP, Position.BOTTOM -> Column(Modifier.fillMaxSize()) {
            // The order of the calls decides where the promotions sit: before the template for
            // TOP, after it for BOTTOM.
            if (promotions.position == Position.TOP) ads(Modifier.weight(share))
            template(Modifier.weight(1f - share))
            if (promotions.position == Position.BOTTOM) ads(Modifier.weight(share))
        }
        Position.LEFT, Position.RIGHT -> Row(Modifier.fillMaxSize()) {
            // Same placement rule as the Column branch: LEFT puts promotions first and RIGHT puts
            // them last.
            if (promotions.position == Position.LEFT) ads(Modifier.weight(share))
            template(Modifier.weight(1f - share))
            if (promotions.position == Position.RIGHT) ads(Modifier.weight(share))
        }
    }
}
