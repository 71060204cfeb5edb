<#-- End of day statement: the model is reachable as "EndOfDayStatement"; amounts use the "@money" format. -->
<#escape x as x?html>
<#assign e = EndOfDayStatement>
<#assign s = e.summary>
<html>
<head>
<style>
body { font-family: NotoSans; font-size: 18px; margin: 0; }
table { width: 100%; border-collapse: collapse; }
td { vertical-align: top; padding: 0; }
.r { text-align: right; white-space: nowrap; }
.c { text-align: center; }
.h { font-family: NotoSansBold; padding-top: 8px; }
.t td { font-family: NotoSansBold; border-top: 1px solid black; }
.big { font-family: NotoSansBold; font-size: 26px; }
hr { border: none; border-top: 2px dashed black; margin: 8px 0; }
</style>
</head>
<body>
<div class="c big">End of day statement</div>
<table>
<tr><td>Number</td><td class="r">${e.number}</td></tr>
<tr><td>Finished</td><td class="r">${e.finishTime}</td></tr>
<tr><td>POS</td><td class="r">${e.posName} ${e.posNumber}</td></tr>
<tr><td>Cashier</td><td class="r">${e.cashierName} ${e.cashierNumber}</td></tr>
<tr><td>Cash drawer</td><td class="r">${e.cashDrawerName}</td></tr>
<tr><td>Receipts</td><td class="r">${e.receiptCount?c}</td></tr>
<tr><td>Z count</td><td class="r">${e.zcountFrom?c} - ${e.zcountTo?c}</td></tr>
</table>
<hr/>
<table>
<tr><td class="h" colspan="4">Payment methods</td></tr>
<tr><td></td><td class="r">Actual</td><td class="r">Expected</td><td class="r">Difference</td></tr>
<#list s.paymentMethodSummaries as p><tr><td>${p.paymentMethodName}</td><td class="r">${p.actualAmount?string.@money}</td><td class="r">${p.expectedAmount?string.@money}</td><td class="r">${p.differenceAmount?string.@money}</td></tr></#list>
<tr class="t"><td>Total</td><td class="r">${s.paymentMethodTotal.actualAmount?string.@money}</td><td class="r">${s.paymentMethodTotal.expectedAmount?string.@money}</td><td class="r">${s.paymentMethodTotal.differenceAmount?string.@money}</td></tr>
</table>
<table>
<tr><td class="h" colspan="4">Taxes</td></tr>
<tr><td></td><td class="r">Gross</td><td class="r">Net</td><td class="r">Tax</td></tr>
<#list s.taxSummaries as t><tr><td>${t.salesTaxName}</td><td class="r">${t.grossAmount?string.@money}</td><td class="r">${t.netAmount?string.@money}</td><td class="r">${t.salesTaxAmount?string.@money}</td></tr></#list>
<tr class="t"><td>Total</td><td class="r">${s.taxTotal.grossAmount?string.@money}</td><td class="r">${s.taxTotal.netAmount?string.@money}</td><td class="r">${s.taxTotal.salesTaxAmount?string.@money}</td></tr>
</table>
<table>
<tr><td class="h" colspan="4">Commodity groups</td></tr>
<tr><td></td><td class="r">Items</td><td class="r">Discount</td><td class="r">Revenue</td></tr>
<#list s.commodityGroupSummaries as g><tr><td>${g.commodityGroupName}</td><td class="r">${g.items?c}</td><td class="r">${g.discountAmount?string.@money}</td><td class="r">${g.revenue?string.@money}</td></tr></#list>
<tr class="t"><td>Total</td><td class="r">${s.commodityGroupTotal.items?c}</td><td class="r">${s.commodityGroupTotal.discountAmount?string.@money}</td><td class="r">${s.commodityGroupTotal.revenue?string.@money}</td></tr>
</table>
<table>
<tr><td class="h" colspan="4">Customer groups</td></tr>
<tr><td></td><td class="r">Items</td><td class="r">Discount</td><td class="r">Revenue</td></tr>
<#list s.customerGroupSummaries as g><tr><td>${g.customerGroupName}</td><td class="r">${g.items?c}</td><td class="r">${g.discountAmount?string.@money}</td><td class="r">${g.revenue?string.@money}</td></tr></#list>
<tr class="t"><td>Total</td><td class="r">${s.customerGroupTotal.items?c}</td><td class="r">${s.customerGroupTotal.discountAmount?string.@money}</td><td class="r">${s.customerGroupTotal.revenue?string.@money}</td></tr>
</table>
<table>
<tr><td class="h" colspan="3">Accounts</td></tr>
<tr><td></td><td class="r">Count</td><td class="r">Amount</td></tr>
<#list s.accountSummaries as a><tr><td>${a.accountName}</td><td class="r">${a.transactionCount?c}</td><td class="r">${a.amount?string.@money}</td></tr></#list>
<tr class="t"><td>Total</td><td class="r">${s.accountTotal.transactionCount?c}</td><td class="r">${s.accountTotal.amount?string.@money}</td></tr>
</table>
<table>
<tr><td class="h" colspan="3">Cashiers</td></tr>
<tr><td></td><td class="r">Count</td><td class="r">Amount</td></tr>
<#macro cashierRows c>
<tr><td>Receipts</td><td class="r">${c.receiptCount?c}</td><td class="r">${c.receiptAmount?string.@money}</td></tr>
<tr><td>Canceled items</td><td class="r">${c.canceledItemCount?c}</td><td class="r">${c.canceledItemAmount?string.@money}</td></tr>
<tr><td>Voided receipts</td><td class="r">${c.voidedReceiptCount?c}</td><td class="r">${c.voidedReceiptAmount?string.@money}</td></tr>
<tr><td>Returns</td><td class="r">${c.returnCount?c}</td><td class="r">${c.returnAmount?string.@money}</td></tr>
<tr><td>Canceled receipts</td><td class="r">${c.canceledReceiptCount?c}</td><td class="r">${c.canceledReceiptAmount?string.@money}</td></tr>
<tr><td>Cash checks</td><td class="r">${c.posCashCheck?c}</td><td></td></tr>
</#macro>
<#list s.cashierSummaries as c><tr><td colspan="3">${c.cashierName} ${c.cashierNumber}</td></tr><@cashierRows c/></#list>
<tr class="t"><td colspan="3">Total</td></tr>
<@cashierRows s.cashierTotal/>
</table>
</body>
</html>
</#escape>
