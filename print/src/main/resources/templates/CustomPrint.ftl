<#-- Custom print: the model is reachable as "CustomPrint"; its body is HTML and is put in as it is. -->
<html>
<head>
<style>
body { font-family: NotoSans; font-size: 20px; margin: 0; }
</style>
</head>
<body>
${CustomPrint.body}
</body>
</html>
