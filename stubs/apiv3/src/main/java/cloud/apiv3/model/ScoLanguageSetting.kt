// Stand-in for ScoLanguageSetting of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class ScoLanguageSetting(
    @property:Deprecated("USED ScoLanguageSetting.language", level = DeprecationLevel.ERROR) val language: ModelReference? = null,
    @property:Deprecated("USED ScoLanguageSetting.customLanguageFile", level = DeprecationLevel.ERROR) val customLanguageFile: FileContent? = null,
)
