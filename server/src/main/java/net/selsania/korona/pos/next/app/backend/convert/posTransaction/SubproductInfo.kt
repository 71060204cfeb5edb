/*
 * Converts an incoming SubproductInfo message into the core subproduct model and turns Kotlin big
 * decimals back into Java BigDecimal. Absent collections are replaced with empty ones, so the core
 * model never gets null lists or maps, while a missing price or quantity stays null.
 */
package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import com.ionspin.kotlin.bignum.decimal.toJavaBigDecimal

import net.selsania.korona.pos.next.core.data.models.InfoText as CoreInfoText
import net.selsania.korona.pos.next.core.data.models.product.SubproductInfo as CoreSubproductInfo
import net.selsania.korona.pos.next.model.app.message.SubproductInfo

fun SubproductInfo.toCoreModel(): CoreSubproductInfo {
    return CoreSubproductInfo(
        productReference = this.productReference.toCoreReference(),
        price = this.price?.toJavaBigDecimal(),
        infoTexts = this.infoTexts?.map { infoText ->
            CoreInfoText(
                text = infoText.text,
                image = infoText.image?.toCoreImageOrNull()
            )
        } ?: emptyList(),
        quantity = this.quantity?.toJavaBigDecimal(),
        serialNumbers = this.serialNumbers ?: emptyList(),
        temporaryExternalReferences = this.temporaryExternalReferences ?: emptyMap(),
        externalReferences = this.externalReferences ?: emptyMap(),
        subProductSelections = (this.subProductSelections ?: emptyList()).map {
            // Each nested selection goes through its own toCoreModel, so the same null handling
            // applies at every level.
            it.toCoreModel()
        }
    )
}
