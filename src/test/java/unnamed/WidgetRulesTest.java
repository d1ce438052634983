/*
 * Checks edge cases of the form widgets. Each test first calls Phone.start(), so the fonts and
 * screen size it reads come from the running emulator. The tests only assert on the widgets'
 * results and fields, read through Phone.get.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Rules the form screens rest on: items with no text or no choice, a screen with no items, and
 * the picker's first row. Fonts need the emulator's device.
 */
public class WidgetRulesTest {

    @Test
    public void itemsWithNoTextOrNoChoiceMeasureAndDraw() throws Exception {
        Phone.start();
        assertEquals(0, new FormItem().getHeight());
        assertEquals(0, new FormItem(null, false).getHeight());
        assertEquals(0, new FormItem("Logo", AppConfig.colorBlack, 7, false).getHeight());
        // With a choice index of -1, getText is expected to be null, both with an option list and
        // with no list at all.
        assertNull(new FormItem("Kartu:", "", 1, new String[] {"Kartu 1"}, -1, true).getText());
        assertNull(new FormItem("Kartu:", "", 1, null, -1, true).getText());

        ItemListScreen screen = new ItemListScreen();
        screen.addItem(new FormItem(null, AppConfig.colorBlack, 6, false));
        // Painting onto an off-screen image of the screen's size only has to finish without
        // throwing; nothing is asserted about the pixels.
        screen.paint(Image.createImage(AppStatus.screenWidth, AppStatus.screenHeight).getGraphics(),
                AppStatus.instance);
    }

    @Test
    public void arrowsOnAScreenWithNoItemsMoveNothing() throws Exception {
        Phone.start();
        ItemListScreen screen = new ItemListScreen();
        screen.addCommand(AppConfig.labelOk, 101);
        // With no items, both key codes are expected to return 1 and leave the selection at -1.
        assertEquals(1, screen.onKey(-2));
        assertEquals(1, screen.onKey(-1));
        assertEquals(-1, screen.getSelectedIndex());
    }

    @Test
    public void pickerOpensWithItsSelectedRowInView() throws Exception {
        Phone.start();
        int row = AppConfig.fontRegular.getHeight();
        String[] options = new String[10];
        for (int i = 0; i < options.length; i++) {
            options[i] = "Kartu " + i;
        }
        // four rows fit below the item, and the fifth option is chosen
        int bottom = AppConfig.fontHint.getHeight() + 2 + row + 4 * row;
        ScrollableList picker = new ScrollableList(bottom, 0, 0, 100, 0, options, 0, 4, 4);
        assertEquals(4, ((Integer) Phone.get(picker, "visibleCount")).intValue());
        int first = ((Integer) Phone.get(picker, "firstVisible")).intValue();
        // Option 4 is in view when first <= 4 < first + 4, so first may be 1 to 4; for example,
        // first = 1 shows options 1 to 4.
        assertTrue("first row " + first, first <= 4 && 4 < first + 4);
    }
}
