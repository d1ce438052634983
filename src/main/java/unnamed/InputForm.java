/*
 * A form with one text field for editing a single value of an ItemListScreen entry. The caller's
 * type code selects the field's input constraints. Both OK and Cancel report a result through the
 * parent's onSelect, passing the screen and index given at construction. Cancel reports the
 * trimmed starting value, so the caller receives the same text as it would for an unchanged OK.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class InputForm extends Form implements CommandListener {
	private Command okCommand, cancelCommand;
	private ItemListScreen screen;
	private TextField input;
	private int index, constraints;
	private WidgetListener parent;
	private String value;

	public InputForm(WidgetListener parent, String title, String value,
			ItemListScreen screen, int index, int size, int constraint) {
		super(title);
		this.screen = screen;
		this.index = index;
		this.parent = parent;
		// The TextField below is filled with the untrimmed argument; this trimmed copy is what
		// Cancel returns.
		this.value = value != null ? value.trim() : "";
		okCommand = new Command(AppConfig.labelOk, Command.OK, 0);
		cancelCommand = new Command(AppConfig.labelCancel, Command.BACK, 1);
		// Codes outside -5 to -1 leave the value 0, which is TextField.ANY.
		constraints = 0;
		// map the caller's input type code to TextField constraints
		switch (constraint) {
		case -5:
			constraints = TextField.PASSWORD;
			break;
		case -4:
			constraints = TextField.PHONENUMBER;
			break;
		case -3:
			constraints = TextField.PASSWORD | TextField.NUMERIC;
			break;
		case -2:
			// The emulator checks NUMERIC text as an int, so 18-digit card numbers take the
			// phone-number keypad.
			constraints = size >= 18 ? TextField.PHONENUMBER : TextField.NUMERIC;
			break;
		case -1:
			constraints = TextField.ANY;
			break;
		}
		input = new TextField("", value, size, constraints);
		append(input);
		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		String text = input.getString();
		if (c == okCommand) {
			text = text == null ? "" : text;
			// Only a field whose constraint is exactly PHONENUMBER loses a leading "+", for
			// example "+123" becomes "123"; that covers code -4 and code -2 when size is 18 or
			// more.
			if(constraints == TextField.PHONENUMBER && text != null && text.length() > 0 && text.startsWith("+"))
				text = text.substring(1);
		} else
			text = value != null ? value : "";
		// The listener always receives trimmed text, whichever command was pressed.
		parent.onSelect(screen, text.trim(), index);
	}
}
