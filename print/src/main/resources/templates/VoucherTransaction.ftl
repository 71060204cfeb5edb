<#-- Voucher transaction: the model is reachable as "VoucherTransaction"; amounts use the "@money" format. -->
<#escape x as x?html>
<#assign v = VoucherTransaction>
<html>
<head>
<style>
body { font-family: NotoSans; font-size: 20px; margin: 0; }
table { width: 100%; border-collapse: collapse; }
td { vertical-align: top; padding: 0; }
.r { text-align: right; white-space: nowrap; }
.c { text-align: center; }
.big { font-family: NotoSansBold; font-size: 28px; }
hr { border: none; border-top: 2px dashed black; margin: 8px 0; }
</style>
</head>
<body>
<#if v.headerText?has_content><div class="c">${v.headerText}</div><hr/></#if>
<div class="c big">${v.voucherDefinitionName?has_content?then(v.voucherDefinitionName, "Voucher")}</div>
<#if v.description?has_content><div class="c">${v.description}</div></#if>
<table>
<tr><td>Voucher</td><td class="r">${v.serialNumber}</td></tr>
<tr><td>Definition</td><td class="r">${v.voucherDefinitionNumber}</td></tr>
<tr><td>Booked</td><td class="r">${v.bookingTime}</td></tr>
<tr><td>Amount</td><td class="r">${v.amount?string.@money}</td></tr>
<tr><td>Price</td><td class="r">${v.price?string.@money}</td></tr>
<#if v.taxed>
<tr><td>Net</td><td class="r">${v.netPrice?string.@money}</td></tr>
<tr><td>Tax ${v.taxPercentage?string.@number} %</td><td class="r">${v.taxAmount?string.@money}</td></tr>
<tr><td>Gross</td><td class="r">${v.grossPrice?string.@money}</td></tr>
</#if>
<#if v.balanceKnown><tr><td>Balance</td><td class="r">${v.balance?string.@money}</td></tr></#if>
<#if v.validTo?has_content><tr><td>Valid to</td><td class="r">${v.validTo}</td></tr></#if>
<#if v.hasOwner><tr><td>Owner</td><td class="r">${v.owner.name?has_content?then(v.owner.name, v.owner.firstName + " " + v.owner.lastName)} ${v.owner.customerNumber}</td></tr></#if>
</table>
<div class="c"><barcode><#noescape>${v.serialNumber}</#noescape></barcode></div>
<#if v.footerText?has_content><hr/><div class="c">${v.footerText}</div></#if>
</body>
</html>
</#escape>
