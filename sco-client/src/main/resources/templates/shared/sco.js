// The self-checkout page: talks to the app only through window.PosNextSCO (the JavaScript API that
// the app injects once the page has loaded, announced by the SCO_READY event) and the events that
// the app dispatches on the document: SCO_TRANSACTION_UPDATE, SCO_PRINT_PREVIEW_UPDATE,
// SCO_DISPLAY_MESSAGE and SCO_WS_MESSAGE.
(function () {
    function $(id) { return document.getElementById(id); }

    function money(value) {
        var n = Number(value);
        return isNaN(n) ? String(value) : n.toFixed(2);
    }

    function showMessage(title, text) {
        $("message-title").textContent = title;
        $("message-text").textContent = text;
        $("message").hidden = false;
    }

    function renderTransaction(transaction) {
        var list = $("basket");
        list.innerHTML = "";
        var sales = transaction ? transaction.sales : [];
        sales.forEach(function (bundle) {
            var row = document.createElement("li");
            row.textContent = bundle.sale.quantity + " x " + bundle.sale.name;
            var price = document.createElement("span");
            price.className = "price";
            price.textContent = money(bundle.total.gross);
            row.appendChild(price);
            list.appendChild(row);
        });
        $("empty").hidden = sales.length > 0;
        $("total").textContent = transaction ? money(transaction.toPay) : money(0);
        $("pay").disabled = !transaction || sales.length === 0;
    }

    function renderPreview(imageBase64) {
        $("preview").src = imageBase64 ? "data:image/png;base64," + imageBase64 : "";
        $("preview").hidden = !imageBase64;
    }

    function enterCode(event) {
        event.preventDefault();
        var code = $("code").value.trim();
        if (!code) return;
        $("code").value = "";
        PosNextSCO.getProductByNumber(code).then(function (product) {
            $("lookup").textContent = product ? product.name : "";
        });
        // Entered like a scan: the server finds the product and books it.
        PosNextSCO.sendInput(code);
    }

    function pay() {
        $("pay").disabled = true;
        PosNextSCO.getDefaultPaymentNumber().then(function (number) {
            PosNextSCO.payCurrentTransaction(number, function () {
                PosNextSCO.setSignalLightState("ok");
                showMessage("Thank you", "Your payment was successful. Please take your receipt.");
                renderTransaction(null);
            }, function () {
                PosNextSCO.setSignalLightState("warning");
                showMessage("Payment failed", "Please try again or call an attendant.");
                $("pay").disabled = false;
            });
        });
    }

    function start() {
        $("entry").addEventListener("submit", enterCode);
        $("pay").addEventListener("click", pay);
        $("abort").addEventListener("click", function () { PosNextSCO.abortPayment(); });
        $("reprint").addEventListener("click", function () { PosNextSCO.reprintLastReceipt(); });
        $("help").addEventListener("click", function () { PosNextSCO.setSignalLightState("error"); });
        $("scanner-on").addEventListener("click", function () { PosNextSCO.sendBarcodeScannerCommand("ENABLE_SCAN"); });
        $("scanner-off").addEventListener("click", function () { PosNextSCO.sendBarcodeScannerCommand("DISABLE_SCAN"); });
        $("message-close").addEventListener("click", function () { $("message").hidden = true; });
        PosNextSCO.getConfigLogoImage().then(function (logo) { if (logo) $("logo").src = logo; });
        PosNextSCO.getCurrentTransaction().then(renderTransaction);
        PosNextSCO.getCurrentPrintPreview().then(renderPreview);
        $("code").focus();
    }

    document.addEventListener("SCO_TRANSACTION_UPDATE", function (event) { renderTransaction(event.detail); });
    document.addEventListener("SCO_PRINT_PREVIEW_UPDATE", function (event) { renderPreview(event.detail); });
    document.addEventListener("SCO_DISPLAY_MESSAGE", function (event) {
        // Shown here, so the app shows no dialog of its own.
        event.preventDefault();
        showMessage(event.detail.title, event.detail.text);
    });
    // Server messages are left to the app; the page only follows them through the events above.
    document.addEventListener("SCO_WS_MESSAGE", function () {});
    // Scans go to the server unless the page takes them itself.
    document.addEventListener("SCO_INPUT", function () {});

    if (window.PosNextSCO) start(); else document.addEventListener("SCO_READY", start, { once: true });
})();
