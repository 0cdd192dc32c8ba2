// Called by the reader: scroll to a section's anchor, and set the text size of the page.
function GoToAnc(name) {
	var anchors = document.getElementsByName(name);
	if (anchors.length > 0) {
		anchors[0].scrollIntoView(true);
	} else {
		window.location.hash = name;
	}
}

function setFontSize(px) {
	document.body.style.fontSize = px + "px";
	var cells = document.getElementsByTagName("table");
	for (var i = 0; i < cells.length; i++) {
		cells[i].style.fontSize = px + "px";
	}
}
