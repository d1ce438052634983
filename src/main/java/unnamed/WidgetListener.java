/*
 * Callbacks through which widgets report events, item edits and selections.
 */
package unnamed;

public interface WidgetListener {
    public void onEvent(Object canvas, int command, Object data);
    public void onEditItem(Object item);
    public void onSelect(PaintedWidget source, String value, int index);
}
