<#-- Receipt: the model is reachable as "Receipt"; amounts use the "@money" format. -->
<#escape x as x?html>
<#assign r = Receipt>
<#macro image img><#if img.base64?has_content><div class="c"><img src="data:image/${(img.type == "JPG")?then("jpeg", "png")};base64,${img.base64}"/></div></#if></#macro>
<#macro infoTexts texts><#list texts as t><div class="s">${t.text}</div><#if t.image??><@image t.image/></#if></#list></#macro>
<#macro position p indent>
<tr><td style="padding-left: ${indent?c}px"><#if r.receiptConfig.showProductNumbers && p.recognitionCode?has_content>${p.recognitionCode}<br/></#if>${p.description}<#if p.quantity != 1><br/>${p.quantity?string.@number} x ${p.basePrice?string.@money}</#if></td><td class="r">${p.totalPrice?string.@money}</td></tr>
<#list p.discounts as d><tr><td style="padding-left: ${(indent + 16)?c}px">${d.name}</td><td class="r">${d.amount?string.@money}</td></tr></#list>
<#if p.serialNumbers?has_content><tr><td colspan="2" class="s" style="padding-left: ${(indent + 16)?c}px">Serial numbers: ${p.serialNumbers?join(", ")}</td></tr></#if>
<#if p.seller??><tr><td colspan="2" class="s" style="padding-left: ${(indent + 16)?c}px">Seller: ${p.seller.name} ${p.seller.number}</td></tr></#if>
<#if p.infoTexts?has_content><tr><td colspan="2" style="padding-left: ${(indent + 16)?c}px"><@infoTexts p.infoTexts/></td></tr></#if>
<#list p.subPositions as sub><@position sub indent + 16/></#list>
</#macro>
<html>
<head>
<style>
body { font-family: NotoSans; font-size: 20px; margin: 0; }
table { width: 100%; border-collapse: collapse; }
td { vertical-align: top; padding: 0; }
.r { text-align: right; white-space: nowrap; }
.c { text-align: center; }
.b { font-family: NotoSansBold; }
.big { font-family: NotoSansBold; font-size: 28px; }
.s { font-size: 16px; }
.pre { font-size: 16px; white-space: pre; }
hr { border: none; border-top: 2px dashed black; margin: 8px 0; }
img { max-width: 100%; }
</style>
</head>
<body>
<#if r.headerImage??><@image r.headerImage/></#if>
<#list r.headerLines as line><div class="c">${line}</div></#list>
<#if r.printCopy><div class="c big">COPY</div></#if>
<#if r.type != "RECEIPT"><div class="c big">${r.type}</div></#if>
<#if r.reversal><div class="c">Reversal of receipt ${r.reversalOriginalReceiptNumber}</div></#if>
<hr/>
<table>
<tr><td>Receipt</td><td class="r">${r.number}</td></tr>
<#if r.orderNumber?has_content><tr><td>Order</td><td class="r">${r.orderNumber}</td></tr></#if>
<tr><td>Date</td><td class="r">${r.finishTime?has_content?then(r.finishTime, r.creationTime)}</td></tr>
<#if !r.receiptConfig.showReducedReceiptInformation>
<tr><td>POS</td><td class="r">${r.pos.name} ${r.pos.number}</td></tr>
<tr><td>Store</td><td class="r">${r.organisationalUnit.name} ${r.organisationalUnit.number}</td></tr>
<#if r.cashier??><tr><td>Cashier</td><td class="r">${r.cashier.name} ${r.cashier.number}</td></tr></#if>
</#if>
<#if r.customer??><tr><td>Customer</td><td class="r"><#if r.receiptConfig.showReducedCustomerInformation>${r.customer.number}<#else>${r.customer.name} ${r.customer.number}</#if></td></tr></#if>
</table>
<hr/>
<table>
<#list r.positions as p><@position p 0/></#list>
</table>
<#if r.receiptConfig.showRemovedItems && r.canceledSales?has_content>
<div class="s">Removed items</div>
<table class="s">
<#list r.canceledSales as p><tr><td>${p.description}</td><td class="r">${p.totalPrice?string.@money}</td></tr></#list>
</table>
</#if>
<#if r.returnPresent && r.returnReasonTexts?has_content><div class="s">Return reasons: ${r.returnReasonTexts?join(", ")}</div></#if>
<#list r.accountTransactions as a>
<table>
<tr><td>${a.description} (${a.type})</td><td class="r">${a.amount?string.@money}</td></tr>
<#if a.serialNumbers?has_content><tr><td colspan="2" class="s">Serial numbers: ${a.serialNumbers?join(", ")}</td></tr></#if>
</table>
<@infoTexts a.infoTexts/>
</#list>
<#list r.voucherTransactions as v>
<table>
<tr><td>${v.description}<#if v.voided> (voided)</#if></td><td class="r">${v.amount?string.@money}</td></tr>
<tr><td colspan="2" class="s">Voucher ${v.voucherNumber}<#if v.validTo?has_content>, valid to ${v.validTo}</#if>, balance ${v.balanceAmount?string.@money}</td></tr>
<#if v.comment?has_content><tr><td colspan="2" class="s">${v.comment}</td></tr></#if>
</table>
</#list>
<hr/>
<table>
<#if r.discount != 0><tr><td>Subtotal</td><td class="r">${r.subTotal?string.@money}</td></tr>
<tr><td>Discount</td><td class="r">${r.discount?string.@money}</td></tr></#if>
<tr class="big"><td>Total ${r.currency.currencyCode}</td><td class="r">${r.grossSum?string.@money}</td></tr>
<#if r.receiptConfig.showTotalDiscount && r.cumulativeDiscount != 0><tr><td>Total discount</td><td class="r">${r.cumulativeDiscount?string.@money}</td></tr></#if>
<#if r.receiptConfig.showArticleCount><tr><td>Articles</td><td class="r">${r.positions?size}</td></tr></#if>
<#list r.payments as pay><tr><td>${pay.name}</td><td class="r">${pay.amount?string.@money}</td></tr></#list>
</table>
<#if r.cumulativeTaxData?has_content>
<hr/>
<table class="s">
<tr><td>Tax</td><td class="r">Base</td><td class="r">Amount</td></tr>
<#list r.cumulativeTaxData as t><tr><td>${t.name}</td><td class="r">${t.netOfTax?string.@money}</td><td class="r">${t.cumulativeTaxAmount?string.@money}</td></tr></#list>
<tr><td>Net total</td><td class="r">${r.netSum?string.@money}</td><td></td></tr>
</table>
</#if>
<#if r.sellers?has_content><div class="s">Sellers: <#list r.sellers as s>${s.name}<#sep>, </#list></div></#if>
<#if r.infoTexts?has_content><hr/><@infoTexts r.infoTexts/></#if>
<#if r.redeemedCoupons?has_content><div class="s">Redeemed coupons: <#list r.redeemedCoupons as c>${c.number}<#sep>, </#list></div></#if>
<#if r.notRedeemedCoupons?has_content><div class="s">Coupons not redeemed: <#list r.notRedeemedCoupons as c>${c.number}<#sep>, </#list></div></#if>
<#list r.generatedCoupons as c><hr/><div class="c"><#noescape>${c.html}</#noescape></div><div class="c">${c.displayMessage}</div></#list>
<#if r.customerSignature??>
<hr/>
<@image r.customerSignature.image/>
<div class="c s">${r.customerSignature.transcription} ${r.customerSignature.date}</div>
</#if>
<#assign f = r.fiscalData>
<#if f.fiscalFailed>
<hr/><div class="c">Fiscalization failed</div>
<#elseif f.fiscalSignature?has_content || f.fiscalQR?has_content>
<hr/>
<#if f.fiscalDataFormat != "QR_CODE">
<div class="s" style="word-wrap: break-word">TSE serial: ${f.fiscalSerialNumberTSE}</div>
<table class="s">
<tr><td>Client</td><td class="r">${f.fiscalClientId}</td></tr>
<tr><td>Transaction</td><td class="r">${f.fiscalTransactionNumber?c}</td></tr>
<tr><td>Signature counter</td><td class="r">${f.fiscalSignatureCounter?c}</td></tr>
<tr><td>Start</td><td class="r">${f.fiscalStartTime}</td></tr>
<tr><td>End</td><td class="r">${f.fiscalEndTime}</td></tr>
</table>
<div class="s" style="word-wrap: break-word">${f.fiscalSignature}</div>
</#if>
<#if f.fiscalDataFormat != "TEXT"><div class="c"><qrcode><#noescape>${f.fiscalQR}</#noescape></qrcode></div></#if>
</#if>
<#if r.receiptConfig.showReceiptNumberBarcode><div class="c"><barcode><#noescape>${r.number}</#noescape></barcode></div></#if>
<#list r.footerLines as line><div class="c">${line}</div></#list>
<#if r.footerImage??><@image r.footerImage/></#if>
<#list r.additionalPaymentReceipts as receipt><hr/><div class="pre">${receipt}</div></#list>
</body>
</html>
</#escape>
