package unnamed;

/**
 * A form item picked for editing: the screen that holds it and its index there.
 */
public class IndexedItem {
    private ItemListScreen item;
    private int index;

    public IndexedItem(ItemListScreen item, int index) {
        this.item = item;
        this.index = index;
    }

    public ItemListScreen getItem() {
        return item;
    }

    public int getIndex() {
        return index;
    }
}
