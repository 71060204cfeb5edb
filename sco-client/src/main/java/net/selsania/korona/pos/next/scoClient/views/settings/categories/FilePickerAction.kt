/*
 * Handles a file chosen in the picker. It reads and writes the shared scoUI.scoTemplateUsed value,
 * and the store changes only in the restart success callback. Each branch, and both restart
 * callbacks, ends by refreshing availableTemplates.
 */
package net.selsania.korona.pos.next.scoClient.views.settings.categories

import androidx.compose.runtime.MutableState
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.copyTo
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.components.updateUsedTemplate
import net.selsania.korona.pos.next.scoClient.store.ScoStore
import net.selsania.korona.pos.next.scoClient.store.UsedTemplate
import net.selsania.korona.pos.next.scoClient.utils.TemplateServer
import net.selsania.korona.pos.next.scoClient.utils.showSnackbar

internal suspend fun filePickerAction(
    pickedFile: PlatformFile,
    storageDir: String,
    scoUI: ScoUI,
    scoStore: ScoStore,
    availableTemplates: MutableState<List<UsedTemplate>>,
) {
    // Copies the picked archive into storageDir. Unless the online template is active, the
    // template server is restarted on the file-system template; on failure the previous one is restored.
    pickedFile.copyTo(PlatformFile(PlatformFile(storageDir), "local-template.zip"))
    // Only a non-ONLINE selection leads to a restart.
    if (scoUI.scoTemplateUsed.value != UsedTemplate.ONLINE) {
        // Kept before the overwrite so the failure callback can put it back.
        val currentTemplate = scoUI.scoTemplateUsed.value
        scoUI.scoTemplateUsed.value = UsedTemplate.FILE_SYSTEM
        TemplateServer.restart(
            scoUI,
            scoStore,
            storageDir,
            {
                // The choice is saved only after a successful restart, so a failed restart leaves
                // the stored choice unchanged.
                scoStore.updateUsedTemplate(UsedTemplate.FILE_SYSTEM)
                scoUI.showSnackbar(scoUI.lyricist.strings.templateAddedSuccessfully)
                updateAvailableTemplates(availableTemplates, scoUI, storageDir)
            },
            { exception ->
                scoUI.scoTemplateUsed.value = currentTemplate
                // The exception message goes in parentheses; a null message appears as "(null)"
                // through string concatenation.
                scoUI.showSnackbar(scoUI.lyricist.strings.addTemplateFailed + " (" + exception.message + ")")
                updateAvailableTemplates(availableTemplates, scoUI, storageDir)
            },
        )
    } else {
        // The online template stays active, so the copied file is only stored and the server is
        // not restarted.
        scoUI.showSnackbar(scoUI.lyricist.strings.templateAddedSuccessfully)
        updateAvailableTemplates(availableTemplates, scoUI, storageDir)
    }
}
