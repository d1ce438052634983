/*
 * Holds one displayable item: a label, a text value, an optional list of choices, display flags
 * and layout state such as top, visible and height. Each constructor first resets every field to
 * the same defaults, then overwrites only what it receives. The text constructors also split the
 * value into wrappedLines at wrapWidth. getHeight turns the type and those lines into pixels using
 * the shared lineHeight. For type 1, getText reads the choice at selectedIndex, so callers can
 * change the selection without touching value.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class FormItem {
  /**
   * Fallback in getHeight for any type without a rule of its own, and for type 7 with no icon; it
   * starts at 0.
   */
  private int height;
  /**
   * No text is given, so wrappedLines stays null and getHeight gives 0 for type 0.
   */
  public FormItem() {
    name = "";
    value = null;
    wrappedLines = null;
    options = null;
    textColor = AppConfig.colorBlack;
    selectable = true;
    visible = false;
    type = 0;
    selectedIndex = 0;
    wrapWidth = AppStatus.maxTextWidth;
    top = 0;
    locked = false;
    inputType = -1;
    maxLength = 0;
    bulleted = false;
    numbered = false;
  }

  /**
   * Unlike the colour constructors, selectable stays true here and type stays 0, so the height is
   * the number of wrapped rows times lineHeight.
   */
  public FormItem(String text, boolean bullet) {
    name = "";
    value = null;
    wrappedLines = null;
    options = null;
    textColor = AppConfig.colorBlack;
    selectable = true;
    visible = false;
    type = 0;
    selectedIndex = 0;
    wrapWidth = AppStatus.maxTextWidth;
    top = 0;
    locked = false;
    inputType = -1;
    maxLength = 0;
    bulleted = false;
    numbered = false;
    value = text;
    bulleted = bullet;
    // wrapText reads text.length(), so a null text must skip it.
    if(value != null)
      wrapText(text);
  }

  public FormItem(String text, int color, boolean bullet) {
    name = "";
    value = null;
    wrappedLines = null;
    options = null;
    textColor = AppConfig.colorBlack;
    selectable = true;
    visible = false;
    type = 0;
    selectedIndex = 0;
    wrapWidth = AppStatus.maxTextWidth;
    top = 0;
    locked = false;
    inputType = -1;
    maxLength = 0;
    bulleted = false;
    numbered = false;
    bulleted = bullet;
    value = text;
    textColor = color;
    // An item given its own colour is plain text, not selectable.
    selectable = false;
    if(value != null)
      wrapText(text);
  }

  /**
   * The given type changes only how getHeight measures the item: the text is wrapped whatever the
   * type, but types other than 0, 6 and 8 ignore the wrapped rows.
   */
  public FormItem(String text, int color, int itemType, boolean bullet) {
    name = "";
    value = null;
    wrappedLines = null;
    options = null;
    textColor = AppConfig.colorBlack;
    selectable = true;
    visible = false;
    type = 0;
    selectedIndex = 0;
    wrapWidth = AppStatus.maxTextWidth;
    top = 0;
    locked = false;
    inputType = -1;
    maxLength = 0;
    bulleted = false;
    numbered = false;
    bulleted = bullet;
    value = text;
    textColor = color;
    selectable = false;
    type = itemType;
    if(value != null)
      wrapText(text);
  }

  /**
   * numberText is stored apart from value and is not wrapped, so it adds nothing to getHeight.
   */
  public FormItem(String text, int color, int itemType, boolean bullet, boolean withNumber, String numberText) {
    name = "";
    value = null;
    wrappedLines = null;
    options = null;
    textColor = AppConfig.colorBlack;
    selectable = true;
    visible = false;
    type = 0;
    selectedIndex = 0;
    wrapWidth = AppStatus.maxTextWidth;
    top = 0;
    locked = false;
    inputType = -1;
    maxLength = 0;
    bulleted = false;
    numbered = false;
    bulleted = bullet;
    value = text;
    textColor = color;
    selectable = false;
    type = itemType;
    number = numberText;
    numbered = withNumber;
    if(value != null)
      wrapText(text);
  }

  /**
   * Nothing is wrapped, so wrappedLines stays null; the caller's length and constraint are kept
   * for getMaxLength and getInputType.
   */
  public FormItem(String label, String text, int itemType, int length, int constraint, boolean bullet) {
    name = "";
    value = null;
    wrappedLines = null;
    options = null;
    textColor = AppConfig.colorBlack;
    selectable = true;
    visible = false;
    type = 0;
    selectedIndex = 0;
    wrapWidth = AppStatus.maxTextWidth;
    top = 0;
    locked = false;
    inputType = -1;
    maxLength = 0;
    bulleted = false;
    numbered = false;
    bulleted = bullet;
    name = label;
    type = itemType;
    value = text;
    maxLength = length;
    inputType = constraint;
  }

  /**
   * choice must be -1 or a valid index into choices, or the lookup below throws.
   */
  public FormItem(String label, String text, int itemType, String choices[], int choice, boolean bullet) {
    name = "";
    value = null;
    wrappedLines = null;
    options = null;
    textColor = AppConfig.colorBlack;
    selectable = true;
    visible = false;
    type = 0;
    selectedIndex = 0;
    wrapWidth = AppStatus.maxTextWidth;
    top = 0;
    locked = false;
    inputType = -1;
    maxLength = 0;
    bulleted = false;
    numbered = false;
    bulleted = bullet;
    name = label;
    selectedIndex = choice;
    type = itemType;
    // value starts as the chosen option's text, and options is kept so getText can look up later
    // selections. With no options, or no choice (-1), value stays null.
    if(choices != null && selectedIndex != -1)
      value = choices[selectedIndex];
    if(choices != null)
      options = choices;
  }

  public String getName() {
    return name;
  }

  public int getMaxLength() {
    return maxLength;
  }

  public int getInputType() {
    return inputType;
  }

  /**
   * Example: options {"A","B"} built with choice 0 gives "A". After setSelectedIndex(1) it returns
   * "B", even though value still holds "A".
   */
  public String getText() {
    if(type == 1) {
      if(selectedIndex == -1)
        return value;
      else
        return options[selectedIndex];
    } else {
      return value;
    }
  }

  /**
   * No bounds check; for type 1 the index must be -1 or fit options when getText is called.
   */
  public void setSelectedIndex(int index) {
    selectedIndex = index;
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  /**
   * Returns the stored array itself, so changes a caller makes to it show in later reads.
   */
  public String[] getWrappedLines() {
    return wrappedLines;
  }

  public String[] getOptions() {
    return options;
  }

  public void setOptions(String choices[]) {
    options = choices;
  }

  /**
   * Only type 3 rewraps here, so text must not be null for that type. Other types keep their old
   * wrapped lines.
   */
  public void setValue(String text) {
    value = text;
    if(type == 3)
      wrapText(text);
  }

  public void setTop(int y) {
    top = y;
  }

  public int getTop() {
    return top;
  }

  public void setVisible(boolean onScreen) {
    visible = onScreen;
  }

  public boolean isVisible() {
    return visible;
  }

  // Height depends on the item type; other types fall back to the stored height
  public int getHeight() {
    // Types 0, 6 and 8 are as tall as their wrapped lines. These are only set when a constructor
    // gets a non-null text, or when setValue is called on type 3; without them there are none.
    int i = height;
    // Example: 3 wrapped rows with a lineHeight of 14 give 42 for types 0, 6 and 8.
    int rows = wrappedLines == null ? 0 : wrappedLines.length;
    // The fixed rules ignore wrappedLines; with a lineHeight of 14, type 2 gives 14*2+2+4 = 34 and
    // type 3 gives 48.
    if(type == 0)
      i = rows * lineHeight;
    else
    if(type == 6)
      i = rows * lineHeight;
    else
    if(type == 8)
      i = rows * lineHeight;
    else
    if(type == 1)
      i = Assets.arrowImage.getHeight() + 4 + lineHeight;
    else
    if(type == 2)
      i = (lineHeight * 2 + 2) + 4;
    else
    if(type == 3)
      i = (lineHeight * 3 + 2) + 4;
    else
    if(type == 5)
      i = 5;
    else
    if(type == 7 && icon != null)
      i = icon.getHeight() + 4;
    return i;
  }

  /**
   * wrapWidth is read at call time; since it is public, changing it affects only later wraps, such
   * as setValue on type 3.
   */
  private void wrapText(String text) {
    // Wrapping always measures with the regular font at wrapWidth.
    wrappedLines = Ui.wrapText(AppConfig.fontRegular, text, wrapWidth, text.length());
  }

  private String name;
  /**
   * For type 1 this holds only the text chosen at construction; getText prefers options when
   * selectedIndex is not -1.
   */
  private String value;
  private String wrappedLines[];
  private String options[];
  public int textColor;
  public boolean selectable;
  private boolean visible;
  public int type;
  /**
   * -1 means no choice; getText then falls back to value.
   */
  private int selectedIndex;
  public int wrapWidth;
  private int top;
  public boolean locked;
  private int inputType;
  private int maxLength;
  /**
   * Read only by getHeight for type 7; when null, that type falls back to height.
   */
  private Image icon;
  public boolean bulleted;
  public String number;
  public boolean numbered;
  public int spacing;
  public int tag;
  /**
   * final yet assigned in the static block below, so it is the same for every item.
   */
  public static final int lineHeight;

  static  {
    // Computed once when the class loads, so AppConfig.fontRegular must already be set before the
    // first FormItem is touched. With a 12 px font this gives 14.
    lineHeight = AppConfig.fontRegular.getHeight() + 2;
  }
}
