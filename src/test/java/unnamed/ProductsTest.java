package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Products: categories, a category's products and one product's detail, all kept once
 * loaded.
 */
public class ProductsTest {

    @Test
    public void browsesCategoriesProductsAndDetailThenReusesThem() throws Exception {
        Flows.home("ahmad", "rahasia1");
        Flows.open(1);
        ItemListScreen categories = (ItemListScreen) Phone.waitScreen(ItemListScreen.class);
        assertEquals("Tabungan \nPembiayaan \nInvestasi \n", Phone.texts(categories));

        // a category with no products
        Phone.select(2);
        Phone.key(-5);
        ItemListScreen empty = (ItemListScreen) Phone.waitScreen(ItemListScreen.class);
        assertEquals(AppConfig.getLabelDefault("msg.product.not_found", false) + " \n", Phone.texts(empty));
        Phone.key(-6);

        Phone.waitScreen(ItemListScreen.class);
        Phone.select(0);
        Phone.key(-5);
        ItemListScreen products = (ItemListScreen) Phone.waitFor(ItemListScreen.class, "Tabungan Wadiah");
        assertEquals("Tabungan Wadiah \nTabungan Haji \n", Phone.texts(products));
        Phone.select(1);
        Phone.key(-5);
        ItemListScreen detail = (ItemListScreen) Phone.waitFor(ItemListScreen.class, "ibadah haji");
        assertTrue(Phone.texts(detail).startsWith("Tabungan Haji"));
        // a digit on a screen with nothing selectable changes nothing
        Phone.key(Canvas.KEY_NUM5);
        assertTrue(Phone.screen() == detail);

        // with the bank gone, the loaded list and detail still show
        Phone.bank().stop();
        Phone.key(-6);
        Phone.waitFor(ItemListScreen.class, "Tabungan Wadiah");
        Phone.select(1);
        Phone.key(-5);
        Phone.waitFor(ItemListScreen.class, "ibadah haji");
        Phone.key(-6);
        Phone.waitFor(ItemListScreen.class, "Tabungan Wadiah");
        Phone.key(-6);
        Phone.waitFor(ItemListScreen.class, "Pembiayaan");
    }
}
