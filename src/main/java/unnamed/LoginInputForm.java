package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Native input screen for a login field: mode 0 is plain text, 1 a password. OK puts the text
 * into the login screen's field target; Cancel keeps the old value.
 */
public class LoginInputForm extends Form implements CommandListener {
	private Command okCommand, cancelCommand;
	private WidgetListener parent;
	private LoginScreen loginScreen;
	private TextField input;
	private int target;

	public LoginInputForm(WidgetListener parent, String title, String value,
			LoginScreen loginScreen, int mode, int maxLength, int target) {
		super(title);
		this.parent = parent;
		this.loginScreen = loginScreen;
		this.target = target;
		okCommand = new Command(AppConfig.labelOk, Command.OK, 0);
		cancelCommand = new Command(AppConfig.labelCancel, Command.BACK, 1);
		input = new TextField("", value, maxLength, mode == 1 ? TextField.PASSWORD : TextField.ANY);
		append(input);
		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		String text = null;
		if (c == okCommand) {
			text = input.getString() == null ? "" : input.getString().trim();
			loginScreen.setField(target, text);
		}
		parent.onSelect(loginScreen, text, target);
	}
}
