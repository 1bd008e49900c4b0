/*
 * Robolectric tests that turn a catalogue product from ApiServer's resources into a Product, open
 * ChooseQuantitySkuDialog in CART mode, and drive it by clicking option views found by tag. Each
 * call to show builds a new activity and records every add-to-cart callback in the shared added
 * list as "realId skuId quantity", and the tests compare that list. After a show or click, the
 * main looper is idled so posted UI work has run before anything is asserted. Some tests edit the
 * JSON before opening the dialog to shape the case.
 */
package br.com.mibevel.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import br.com.mibevel.TestSupport;
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Sku;
import br.com.mibevel.stub.ApiServer;
import br.com.mibevel.utils.ui.formatter.PriceFormatter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseQuantitySkuDialogTest {

    /** A product of the API stand-in's catalogue (seed/catalog.json). */
    static JsonObject catalogProduct(String id) throws Exception {
        // Each call reads and parses the resource again, so every caller gets its own JsonObject
        // and may edit it without affecting later reads.
        try (InputStreamReader reader = new InputStreamReader(ApiServer.class.getResourceAsStream("/seed/catalog.json"), StandardCharsets.UTF_8)) {
            // Scans the Products array in order and returns the first entry whose RealId equals
            // id.
            for (JsonElement p : new Gson().fromJson(reader, JsonObject.class).getAsJsonArray("Products"))
                if (p.getAsJsonObject().get("RealId").getAsString().equals(id)) return p.getAsJsonObject();
        }
        // Reached only when no product matches, so a wrong id fails the test with that id as the
        // message instead of yielding null.
        throw new AssertionError(id);
    }

    static void click(View root, String text) {
        // The tag is the option's label text; if no view carries it, findViewWithTag gives null
        // and the click throws.
        root.findViewWithTag(text).performClick();
        // Runs work posted to the main thread, such as a page change or price update, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One entry per add, e.g. choosing Preta, P and one press of "+" gives "p1 s13 2".
     */
    private final List<String> added = new ArrayList<>();

    private ChooseQuantitySkuDialog show(String id) throws Exception {
        return show(catalogProduct(id), null);
    }

    /** The dialog of product, opened on the SKU of that id when one is given. */
    private ChooseQuantitySkuDialog show(JsonObject json, String skuId) {
        // A new activity per dialog, so reopening a product (as p3 is) starts from a new host and
        // shows only state kept outside the dialog.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Product product = new Gson().fromJson(json, Product.class);
        Sku sku = null;
        // The loop has no break, so with duplicate ids the last match wins; a null or unknown
        // skuId leaves sku null and the dialog opens with nothing chosen.
        for (Sku each : product.getSkus()) if (each.getId().equals(skuId)) sku = each;
        ChooseQuantitySkuDialog dialog = ChooseQuantitySkuDialog.create(activity,
                (p, chosen, quantity) -> added.add(p.getRealId() + " " + chosen.getId() + " " + quantity), product, ChooseQuantitySkuDialog.Type.CART, sku);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void choosingColourAndSizeSelectsTheSkuAndItsPrice() throws Exception {
        JsonObject p1 = catalogProduct("p1");
        // Gives the first seller of the first SKU a special price of 44.9 before parsing; before
        // any choice the dialog shows 44.9 with the special and list price views visible, and
        // after Preta P it shows 54.9 with both hidden.
        p1.getAsJsonArray("Skus").get(0).getAsJsonObject().getAsJsonArray("Sellers").get(0).getAsJsonObject()
                .add("SpecialPrice", new Gson().fromJson("{\"price\":44.9,\"descriptionAddProductModal\":\"no Pix\"}", JsonObject.class));
        ChooseQuantitySkuDialog dialog = show(p1, null);
        View root = dialog.getWindow().getDecorView();
        View add = dialog.findViewById(R.id.dialog_choose_add_cart_button);
        TextView price = dialog.findViewById(R.id.dialog_choose_quantity_product_price);
        View special = dialog.findViewById(R.id.dialog_choose_quantity_product_slip_direct);
        assertEquals(PriceFormatter.format(44.9f), price.getText().toString());
        assertEquals(View.VISIBLE, special.getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_choose_quantity_product_list_price).getVisibility());

        // nothing chosen yet: a warning, nothing added
        add.performClick();
        // Pressing add with no variation chosen only shows the warning; the callback is not
        // called.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_choose_quantity_product_warning_variations).getVisibility());
        assertTrue(added.isEmpty());

        // Preta M is out of stock: it can't be chosen
        click(root, "Preta");
        assertFalse(root.findViewWithTag("M").isEnabled());
        // P completes the combination, which hides the warning and switches the price to s13's
        // 54.9, which has no special price.
        click(root, "P");
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_choose_quantity_product_warning_variations).getVisibility());
        assertEquals(PriceFormatter.format(54.9f), price.getText().toString());
        assertEquals(View.GONE, special.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_choose_quantity_product_list_price).getVisibility());

        // The quantity increment is found by its visible text "+"; the first match is clicked
        // once, taking the quantity from 1 to 2.
        ArrayList<View> plus = new ArrayList<>();
        root.findViewsWithText(plus, "+", View.FIND_VIEWS_WITH_TEXT);
        plus.get(0).performClick();
        add.performClick();
        assertEquals(List.of("p1 s13 2"), added);
    }

    @Test
    public void productWithoutStockDisablesTheButtonShowsTheErrorImageAndKeepsTheFavourite() throws Exception {
        ChooseQuantitySkuDialog dialog = show("p3");
        TextView add = dialog.findViewById(R.id.dialog_choose_add_cart_button);
        // With no stock the add button is disabled and its label is replaced by the out-of-stock
        // message.
        assertFalse(add.isEnabled());
        assertEquals(dialog.getContext().getString(R.string.error_product_out_of_stock), add.getText().toString());
        // its image can't be loaded: the error image stays
        ImageView image = dialog.findViewById(R.id.dialog_choose_quantity_product_image);
        // The drawable is set asynchronously, so waitFor polls until the error image is in place.
        TestSupport.waitFor(() -> image.getDrawable() != null);

        CheckBox favorite = dialog.findViewById(R.id.favorite_product_icon);
        assertFalse(favorite.isChecked());
        // The checked state is kept outside this dialog: a new dialog for p3, in a new activity,
        // opens with the favourite already checked.
        favorite.performClick();
        dialog.dismiss();
        assertTrue(((CheckBox) show("p3").findViewById(R.id.favorite_product_icon)).isChecked());
    }

    @Test
    public void choosingAnAvailableSkuEnablesTheButtonOfAnUnavailableOne() throws Exception {
        ChooseQuantitySkuDialog dialog = show(catalogProduct("p1"), "s12");
        View root = dialog.getWindow().getDecorView();
        View add = dialog.findViewById(R.id.dialog_choose_add_cart_button);
        // Opening on s12 starts with add disabled, as that SKU has no stock.
        assertFalse(add.isEnabled());
        // it opens on the quantity: back to the colour
        ((ViewPager) dialog.findViewById(R.id.dialog_choose_quantity_product_view_pager_variations)).setCurrentItem(0);
        click(root, "Preta");
        click(root, "P");
        // Choosing Preta P selects s13, which has stock, so the button is enabled again and adds
        // quantity 1.
        assertTrue(add.isEnabled());
        add.performClick();
        assertEquals(List.of("p1 s13 1"), added);
    }

    @Test
    public void productWithoutVariationsShowsOnlyTheQuantity() throws Exception {
        JsonObject p2 = catalogProduct("p2");
        // With an empty OrderedVarations the pager holds only the quantity page, and add works at
        // once with p2's SKU s21 and quantity 1.
        p2.add("OrderedVarations", new com.google.gson.JsonArray());
        ChooseQuantitySkuDialog dialog = show(p2, null);
        assertEquals(1, ((ViewPager) dialog.findViewById(R.id.dialog_choose_quantity_product_view_pager_variations)).getAdapter().getCount());
        dialog.findViewById(R.id.dialog_choose_add_cart_button).performClick();
        assertEquals(List.of("p2 s21 1"), added);
    }
}
