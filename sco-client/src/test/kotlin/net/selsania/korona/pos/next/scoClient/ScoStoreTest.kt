/*
 * Stores settings through one ScoStore instance, changes the language through another, and reads
 * them with a third. Each instance stands for a separate run on the same directory.
 * loadStoredSettings then copies the values into scoUI and the two state holders. The language
 * check re-reads the store until the tag appears, before anything is loaded.
 */
package net.selsania.korona.pos.next.scoClient

import androidx.compose.runtime.mutableStateOf
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import net.selsania.korona.pos.next.scoClient.components.updateLanguageTag
import net.selsania.korona.pos.next.scoClient.store.ScoStore
import net.selsania.korona.pos.next.scoClient.store.Settings
import net.selsania.korona.pos.next.scoClient.store.UsedTemplate
import net.selsania.korona.pos.next.shared.theme.AppTheme
import net.selsania.korona.pos.next.shared.theme.DesktopScreenSize

class ScoStoreTest {
    @Test
    fun `settings saved in one run are applied at the next start`() = runBlocking {
        val dir = Files.createTempDirectory("sco-store").toString()
        ScoStore(dir).set(
            Settings(theme = AppTheme.DARK, desktopScreenSize = DesktopScreenSize.KIOSK, usedTemplate = UsedTemplate.FILE_SYSTEM)
        )
        // updateLanguageTag writes apart from the set above, so the next line re-reads the store
        // with a new instance until the tag is "de".
        ScoStore(dir).updateLanguageTag("de")
        awaitTrue { runBlocking { ScoStore(dir).store.get()?.languageTag } == "de" }

        val scoUI = testScoUI()
        // Both start with values that differ from the stored ones, so the asserts below prove the
        // stored values replaced them.
        val theme = mutableStateOf(AppTheme.LIGHT)
        val screen = mutableStateOf(DesktopScreenSize.WINDOW)
        loadStoredSettings(ScoStore(dir), scoUI, dir, theme, screen)

        assertEquals("de", scoUI.lyricist.languageTag)
        // The German strings are in use, not just the tag.
        assertEquals("Bezahlen", scoUI.lyricist.strings.pay)
        assertEquals(AppTheme.DARK, theme.value)
        assertEquals(DesktopScreenSize.KIOSK, screen.value)
        assertEquals(UsedTemplate.FILE_SYSTEM, scoUI.scoTemplateUsed.value)
        assertEquals(true, scoUI.storeInitialized.value)
        // Without a server address, id and token nothing connects.
        assertEquals(null, scoUI.posNextWebsocket.value)
    }
}
