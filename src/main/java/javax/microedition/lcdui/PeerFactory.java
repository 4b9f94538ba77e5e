package javax.microedition.lcdui;

/**
 * Makes the peer of a form item by its type. A POPUP ChoiceGroup is a painted PopupChoice, an
 * EXCLUSIVE or MULTIPLE one a painted ButtonChoice.
 */
class PeerFactory {

static IItemPeer createPeer(FormPeer form, Item item, Display display) {
	switch (item.getType()) {
		case Item.TYPE_STRING:
			return new StringItemPeer(form, (StringItem) item);
		case Item.TYPE_IMAGE:
			return new ImageItemPeer(form, (ImageItem) item);
		case Item.TYPE_SPACER:
			return new SpacerPeer(form, (Spacer) item);
		case Item.TYPE_CUSTOM:
			return new CustomItemPeer(form, (CustomItem) item);
		case Item.TYPE_CHOICEGROUP: {
			ChoiceGroup group = (ChoiceGroup) item;
			if (group.fChoice.fType == Choice.POPUP) return new CustomItemPeer(form, new PopupChoice(group, display));
			return new CustomItemPeer(form, new ButtonChoice(group, display));
		}
		case Item.TYPE_DATEFIELD:
			return new DateFieldPeer(form, (DateField) item);
		case Item.TYPE_TEXTFIELD:
			return new TextPeer(form, (TextField) item);
		case Item.TYPE_GAUGE:
			return new GaugePeer(form, (Gauge) item);
	}
	return null;
}
}
