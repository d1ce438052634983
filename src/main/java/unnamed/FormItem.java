package unnamed;

import javax.microedition.lcdui.Image;

public class FormItem {
  private int height;
  public FormItem() {
    name = "";
    value = null;
    wrappedLines = null;
    options = null;
    fontId = AppConfig.colorBlack;
    autoSize = true;
    selected = false;
    type = 0;
    selectedIndex = 0;
    wrapWidth = AppStatus.maxTextWidth;
    padding = 0;
    locked = false;
    limit = -1;
    offset = 0;
    enabled = false;
    multiline = false;
  }

  public FormItem(String s, boolean flag) {
    name = "";
    value = null;
    wrappedLines = null;
    options = null;
    fontId = AppConfig.colorBlack;
    autoSize = true;
    selected = false;
    type = 0;
    selectedIndex = 0;
    wrapWidth = AppStatus.maxTextWidth;
    padding = 0;
    locked = false;
    limit = -1;
    offset = 0;
    enabled = false;
    multiline = false;
    value = s;
    enabled = flag;
    // wrapText reads s.length(), so a null text must skip it.
    if(value != null)
      wrapText(s);
  }

  public FormItem(String s, int i, boolean flag) {
    name = "";
    value = null;
    wrappedLines = null;
    options = null;
    fontId = AppConfig.colorBlack;
    autoSize = true;
    selected = false;
    type = 0;
    selectedIndex = 0;
    wrapWidth = AppStatus.maxTextWidth;
    padding = 0;
    locked = false;
    limit = -1;
    offset = 0;
    enabled = false;
    multiline = false;
    enabled = flag;
    value = s;
    fontId = i;
    // Giving an explicit font turns off autoSize.
    autoSize = false;
    if(value != null)
      wrapText(s);
  }

  public FormItem(String s, int i, int j, boolean flag) {
    name = "";
    value = null;
    wrappedLines = null;
    options = null;
    fontId = AppConfig.colorBlack;
    autoSize = true;
    selected = false;
    type = 0;
    selectedIndex = 0;
    wrapWidth = AppStatus.maxTextWidth;
    padding = 0;
    locked = false;
    limit = -1;
    offset = 0;
    enabled = false;
    multiline = false;
    enabled = flag;
    value = s;
    fontId = i;
    autoSize = false;
    type = j;
    if(value != null)
      wrapText(s);
  }

  public FormItem(String s, int i, int j, boolean flag, boolean flag1, String s1) {
    name = "";
    value = null;
    wrappedLines = null;
    options = null;
    fontId = AppConfig.colorBlack;
    autoSize = true;
    selected = false;
    type = 0;
    selectedIndex = 0;
    wrapWidth = AppStatus.maxTextWidth;
    padding = 0;
    locked = false;
    limit = -1;
    offset = 0;
    enabled = false;
    multiline = false;
    enabled = flag;
    value = s;
    fontId = i;
    autoSize = false;
    type = j;
    description = s1;
    multiline = flag1;
    if(value != null)
      wrapText(s);
  }

  public FormItem(String s, String s1, int i, int j, int k, boolean flag) {
    name = "";
    value = null;
    wrappedLines = null;
    options = null;
    fontId = AppConfig.colorBlack;
    autoSize = true;
    selected = false;
    type = 0;
    selectedIndex = 0;
    wrapWidth = AppStatus.maxTextWidth;
    padding = 0;
    locked = false;
    limit = -1;
    offset = 0;
    enabled = false;
    multiline = false;
    enabled = flag;
    name = s;
    type = i;
    value = s1;
    offset = j;
    // This form never wraps its text, so wrappedLines stays null.
    limit = k;
  }

  public FormItem(String s, String s1, int i, String as1[], int j, boolean flag) {
    name = "";
    value = null;
    wrappedLines = null;
    options = null;
    fontId = AppConfig.colorBlack;
    autoSize = true;
    selected = false;
    type = 0;
    selectedIndex = 0;
    wrapWidth = AppStatus.maxTextWidth;
    padding = 0;
    locked = false;
    limit = -1;
    offset = 0;
    enabled = false;
    multiline = false;
    enabled = flag;
    name = s;
    selectedIndex = j;
    type = i;
    // value starts as the chosen option's text, and options is kept so getText can look up later
    // selections. With no options, or no choice (-1), value stays null.
    if(as1 != null && selectedIndex != -1)
      value = as1[selectedIndex];
    if(as1 != null)
      options = as1;
  }

  public String getName() {
    return name;
  }

  public int getOffset() {
    return offset;
  }

  public int getLimit() {
    return limit;
  }

  public String getText() {
    if(type == 1) {
      // An index of -1 means no option is chosen, so the free text in value is returned instead.
      if(selectedIndex == -1)
        return value;
      else
        return options[selectedIndex];
    } else {
      return value;
    }
  }

  public void setSelectedIndex(int i) {
    selectedIndex = i;
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  public String[] getWrappedLines() {
    return wrappedLines;
  }

  public String[] getOptions() {
    return options;
  }

  public void setOptions(String as[]) {
    options = as;
  }

  public void setValue(String s) {
    value = s;
    // Only type 3 rewraps on change. Other types keep the lines from construction, so their height
    // stays that of the old text.
    if(type == 3)
      wrapText(s);
  }

  public void setPadding(int i) {
    padding = i;
  }

  public int getPadding() {
    return padding;
  }

  public void setSelected(boolean flag) {
    selected = flag;
  }

  public boolean isSelected() {
    return selected;
  }

  // Height depends on the item type; other types fall back to the stored height
  public int getHeight() {
    // Types 0, 6 and 8 are as tall as their wrapped lines. These are only set when a constructor
    // gets a non-null text, or when setValue is called on type 3; without them there are none.
    int i = height;
    int rows = wrappedLines == null ? 0 : wrappedLines.length;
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

  private void wrapText(String s) {
    // Wrapping always measures with the regular font at wrapWidth, whatever fontId holds.
    wrappedLines = Ui.wrapText(AppConfig.fontRegular, s, wrapWidth, s.length());
  }

  private String name;
  private String value;
  private String wrappedLines[];
  private String options[];
  public int fontId;
  public boolean autoSize;
  private boolean selected;
  public int type;
  private int selectedIndex;
  public int wrapWidth;
  private int padding;
  public boolean locked;
  private int limit;
  private int offset;
  private Image icon;
  public boolean enabled;
  public String description;
  public boolean multiline;
  public int spacing;
  public int tag;
  public static final int lineHeight;

  static  {
    // Computed once when the class loads, so AppConfig.fontRegular must already be set before the
    // first FormItem is touched. With a 12 px font this gives 14.
    lineHeight = AppConfig.fontRegular.getHeight() + 2;
  }
}
