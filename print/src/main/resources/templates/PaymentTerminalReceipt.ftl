<#-- Payment terminal receipt: the model is reachable as "PaymentTerminalReceipt"; each line as the terminal sent it. -->
<#escape x as x?html>
<html>
<head>
<style>
body { font-family: NotoSans; font-size: 18px; margin: 0; }
.line { white-space: pre; }
</style>
</head>
<body>
<#list PaymentTerminalReceipt.terminalReceiptLines as line><div class="line">${line}</div></#list>
</body>
</html>
</#escape>
