package unnamed;

/**
 * A form item picked for editing: the screen that holds it and its index there.
 */
public class IndexedItem {
    private ItemListScreen screen;
    private int index;

    public IndexedItem(ItemListScreen screen, int index) {
        this.screen = screen;
        this.index = index;
    }

    public ItemListScreen getScreen() {
        return screen;
    }

    public int getIndex() {
        return index;
    }
}
