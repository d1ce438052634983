/*
 * Turns raw key codes into a small fixed set of negative codes: eight of those codes pass through
 * as they are, and any other key whose game action is up, down, left, right or fire maps onto the
 * matching one.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class KeyCanvas extends FullCanvas {

	protected void paint(Graphics g) {
	}

	/**
	 * Passes the known special key codes through unchanged and maps
	 * the directional and fire game actions onto them.
	 */
	public int mapKeyCode(int keyCode) {
		if (keyCode == -6)
			return -6;
		if (keyCode == -7)
			return -7;
		if (keyCode == -20)
			return -20;

		if (keyCode == -1)
			return -1;
		if (keyCode == -2)
			return -2;
		if (keyCode == -3)
			return -3;
		if (keyCode == -4)
			return -4;
		if (keyCode == -5)
			return -5;
		if (keyCode == -8)
			return -8;

		// If getGameAction rejects the code, the exception is printed and the raw code returned.
		try {
			int gameAction = getGameAction(keyCode);
			if (gameAction == Canvas.DOWN)
				return -2;
			if (gameAction == Canvas.UP)
				return -1;
			if (gameAction == Canvas.LEFT)
				return -3;
			if (gameAction == Canvas.RIGHT)
				return -4;
			if (gameAction == Canvas.FIRE)
				return -5;
			return keyCode;
		} catch (Exception ex) {
			ex.printStackTrace();
			return keyCode;
		}
	}
}
