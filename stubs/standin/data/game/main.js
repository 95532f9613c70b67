var taps = 0;
function start() { document.getElementById("t").textContent = "Ready"; }
function tap() { taps++; document.getElementById("t").textContent = "Taps: " + taps; }
