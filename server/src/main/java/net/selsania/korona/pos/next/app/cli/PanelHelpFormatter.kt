/*
 * Changes Clikt's Mordant help output so that each parameter section is drawn as a full-width
 * panel with a plain, left-aligned title and a muted border. Section titles take the shared
 * theme's "muted" style, and parameter names are upper-cased.
 */
package net.selsania.korona.pos.next.app.cli

import com.github.ajalt.clikt.core.Context
import com.github.ajalt.clikt.output.HelpFormatter
import com.github.ajalt.clikt.output.MordantHelpFormatter
import com.github.ajalt.mordant.rendering.TextAlign
import com.github.ajalt.mordant.rendering.Widget
import com.github.ajalt.mordant.table.ColumnWidth
import com.github.ajalt.mordant.table.verticalLayout
import com.github.ajalt.mordant.widgets.Panel
import com.github.ajalt.mordant.widgets.Text

class PanelHelpFormatter(context: Context) : MordantHelpFormatter(context) {
    override fun styleSectionTitle(title: String): String {
        return theme.style("muted")(title)
    }

    override fun renderSectionTitle(title: String): String = title

    override fun normalizeParameter(name: String): String = name.uppercase()

    /**
     * With metavar FILE this returns " FILE", so the value follows the option name after a single
     * space.
     */
    override fun renderAttachedOptionValue(metavar: String): String {
        return " $metavar"
    }

    override fun renderParameters(parameters: List<HelpFormatter.ParameterHelp>): Widget {
        return verticalLayout {
            width = ColumnWidth.Expand()
            // Each section from collectParameterSections becomes one panel. The Expand width,
            // together with expand = true, makes every panel span the full width.
            for (section in collectParameterSections(parameters)) {
                cell(
                    Panel(
                        content = section.content,
                        title = Text(section.title),
                        expand = true,
                        titleAlign = TextAlign.LEFT,
                        borderStyle = theme.style("muted")
                    )
                )
            }
        }
    }
}
