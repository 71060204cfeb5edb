<#-- Ticket: the model is reachable as "Ticket"; amounts use the "@money" format. -->
<#escape x as x?html>
<#assign t = Ticket>
<html>
<head>
<style>
body { font-family: NotoSans; font-size: 20px; margin: 0; }
table { width: 100%; border-collapse: collapse; }
td { vertical-align: top; padding: 0; }
.r { text-align: right; white-space: nowrap; }
.c { text-align: center; }
.big { font-family: NotoSansBold; font-size: 28px; }
</style>
</head>
<body>
<div class="c big">${t.position.description}</div>
<table>
<tr><td>Price</td><td class="r">${t.position.totalPrice?string.@money}</td></tr>
<tr><td>Issued</td><td class="r">${t.creationTime}</td></tr>
<#if t.validFrom??><tr><td>Valid from</td><td class="r">${t.validFrom}</td></tr></#if>
<#if t.validTo??><tr><td>Valid to</td><td class="r">${t.validTo}</td></tr></#if>
<#if t.customer??><tr><td>Customer</td><td class="r">${t.customer.name} ${t.customer.number}</td></tr></#if>
</table>
<#if t.ticketNumber??>
<div class="c"><qrcode><#noescape>${t.ticketNumber}</#noescape></qrcode></div>
<div class="c">${t.ticketNumber}</div>
</#if>
</body>
</html>
</#escape>
