/*
 * Tests CartProductPresenterHelper, CartManager, the price footer and the cart screen against the
 * catalog and cart of the API server. Recorder implements all four screen interfaces the helper
 * calls and logs each call as a string. The tests can then assert the exact order of loading
 * dialog, begin/success/fail notifications, toasts, errors and the final observer callback. setUp
 * clears the singleton cart before each test. run() waits for one new callback result and checks
 * that the cart CartManager saved matches it as JSON. The footer test edits StoreConfig's cached
 * json through reflection and nulls it afterwards so the config is read again.
 */
package br.com.mibevel.cart;

import static br.com.mibevel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import br.com.mibevel.R;
import br.com.mibevel.TestSupport;
import br.com.mibevel.base.CartActivity;
import br.com.mibevel.base.widget.MibevelCartPricesFooter;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.cart.utils.CartProductNotificationInterface;
import br.com.mibevel.cart.utils.CartProductPresenterHelper;
import br.com.mibevel.controller.Controller;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.DTOCartItemAttachment;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Sku;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface;
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface;
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /** What the helper tells the screen, in order. */
    static class Recorder implements LoadingDialogInterface, ErrorHandlerInterface, MibevelToastInterface, CartProductNotificationInterface {
        /**
         * Call names in arrival order; run() clears the list before each operation, so each
         * assertion sees only that operation's calls.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Every Cart passed to onSuccess, kept across operations; run() finds the new one by the
         * list size it recorded before starting.
         */
        final List<Cart> results = new ArrayList<>();

        /**
         * Builds a new observer on each call. onSuccess stores the cart and then logs "callback".
         * onError logs "callback error" and adds no result.
         */
        ServiceObserver<Cart> callback() {
            return new ServiceObserver<Cart>(Cart.class) {
                @Override public void onSuccess(Cart result) { results.add(result); events.add("callback"); }
                @Override public void onError(MibevelError error) { events.add("callback error"); }
            };
        }

        public void showLoadingDialog() { events.add("show"); }
        public void dismissLoadingDialog() { events.add("dismiss"); }
        public void showError(MibevelError error) { events.add("error " + error.getMessage()); }
        /**
         * Logs one entry per message, so a list of two messages gives two toast entries.
         */
        public void showToast(List<MibevelError> messages) { for (MibevelError m : messages) events.add("toast " + m.getMessage()); }
        public void beginAddProduct() { events.add("begin add"); }
        public void successAddProduct(Cart cart) { events.add("add"); }
        public void failAddProduct(MibevelError error) { events.add("fail add"); }
        public void beginRemoveProduct() { events.add("begin remove"); }
        public void successRemoveProduct(Cart cart) { events.add("remove"); }
        public void failRemoveProduct(MibevelError error) { events.add("fail remove"); }
        public void beginUpdateProduct() { events.add("begin update"); }
        public void successUpdateProduct(Cart cart) { events.add("update"); }
        public void failUpdateProduct(MibevelError error) { events.add("fail update"); }
    }

    /**
     * Parses the seed data and compares carts by their serialized JSON, which checks every
     * serialized field.
     */
    private final Gson gson = new Gson();
    private Product shirt;
    private Recorder recorder;
    private CartProductPresenterHelper helper;

    @Before
    public void setUp() throws Exception {
        // The first entry under Products is the shirt whose first SKU, blue P, is used throughout.
        JsonObject catalog = TestSupport.api().seed("catalog");
        shirt = gson.fromJson(catalog.getAsJsonArray("Products").get(0), Product.class);
        // CartManager.INSTANCE outlives a single test, so clearing it keeps one test's cart out of
        // the next.
        CartManager.INSTANCE.clearCart();
        recorder = new Recorder();
        // The same recorder fills all four roles, so loading, error, toast and notification calls
        // land in one ordered list.
        helper = new CartProductPresenterHelper(recorder, recorder, recorder, recorder, CartManager.INSTANCE);
    }

    /**
     * Runs the operation and waits until a new result arrives. It then requires the events to
     * equal the expected list exactly, and the saved cart to serialize the same as that result. An
     * operation that ends in onError never adds a result, so it would never pass this wait.
     */
    private Cart run(Runnable operation, String... events) throws Exception {
        recorder.events.clear();
        // Recorded before the operation starts, so a result that arrives quickly is still counted
        // as new.
        int before = recorder.results.size();
        operation.run();
        waitFor(() -> recorder.results.size() > before);
        assertEquals(Arrays.asList(events), recorder.events);
        Cart saved = CartManager.INSTANCE.getCart();
        assertEquals(gson.toJson(recorder.results.get(before)), gson.toJson(saved));
        return saved;
    }

    @Test
    public void eachOperationReachesTheStandInAndSavesItsCart() throws Exception {
        Sku blueP = shirt.getSkus().get(0);
        // Two units give a total of 99.80, so one blue P costs 49.90.
        Cart cart = run(() -> helper.addProduct(shirt, blueP, 2, recorder.callback(), "home"), "show", "begin add", "dismiss", "add", "callback");
        assertEquals(2, cart.getItems().get(0).getQuantity());
        assertEquals(99.8f, cart.getTotal(), 0.001f);
        assertEquals(4, cart.getBestInstallment().getCount());

        CartItem shoe = new CartItem();
        shoe.setSkuId("s21");
        shoe.setQuantity(1);
        // With one s21 added the total is 399.70, so s21 costs 299.90 (399.70 − 99.80).
        cart = run(() -> helper.addProductItems(Collections.singletonList(shoe), recorder.callback()), "show", "begin add", "dismiss", "add", "callback");
        assertEquals(399.7f, cart.getTotal(), 0.001f);

        // the stock of blue P is 5: the stand-in cuts the quantity and says so, once
        cart = run(() -> helper.updateProduct(shirt, blueP, 9, recorder.callback()), "show", "begin update", "dismiss",
                "toast Temos só 5 unidade(s) de Camiseta Básica Azul P: a quantidade foi ajustada", "update", "callback");
        // Asked for 9 with a stock of 5, the item ends at 5.
        assertEquals(5, cart.getItems().get(0).getQuantity());
        // The adjustment message reaches the screen only as a toast; the saved cart keeps no
        // messages.
        assertNull(cart.getMessages());

        // Attachment named "Embalagem" whose content maps the key "Cartão" to the text checked
        // below.
        DTOCartItemAttachment wrap = new DTOCartItemAttachment("Embalagem", Collections.singletonMap("Cartão", "Parabéns!"));
        // Index 1 is the shoe, the second item added. Attachment changes send no begin/success
        // notification, only show, dismiss and callback.
        cart = run(() -> helper.setProductAttachments(1, Collections.singletonList(wrap), recorder.callback()), "show", "dismiss", "callback");
        assertEquals("Parabéns!", cart.getItems().get(1).getAttachments().get(0).getContent().get("Cartão"));
        CartItem shirtItem = cart.getItems().get(0);
        // The same attachment set through the CartItem instead of an index, here the shirt at
        // index 0.
        cart = run(() -> helper.setProductItemAttachments(shirtItem, Collections.singletonList(wrap), recorder.callback()), "show", "dismiss", "callback");
        assertEquals("Embalagem", cart.getItems().get(0).getAttachments().get(0).getName());

        CartItem shoeItem = cart.getItems().get(1);
        cart = run(() -> helper.removeProductItems(Collections.singletonList(shoeItem), recorder.callback()), "show", "begin remove", "dismiss", "remove", "callback");
        assertEquals(1, cart.getItems().size());
        cart = run(() -> helper.removeProduct(shirt, blueP, recorder.callback()), "show", "begin remove", "dismiss", "remove", "callback");
        assertEquals(0, cart.getItems().size());
        // With the cart empty, the server returns no best installment.
        assertNull(cart.getBestInstallment());
    }

    @Test
    public void anErrorGoesToTheHandlerAndTheNotificationOnly() throws Exception {
        // A SKU holding only an id the catalog lacks.
        Sku unknown = gson.fromJson("{\"Id\":\"s99\"}", Sku.class);
        helper.addProduct(shirt, unknown, 1, recorder.callback(), null);
        // A failure adds no result, so run() cannot be used; the test waits for the five expected
        // events instead.
        waitFor(() -> recorder.events.size() == 5);
        // The failure goes to failAddProduct and the error handler; the observer's onError is not
        // called, since "callback error" is absent.
        assertEquals(Arrays.asList("show", "begin add", "dismiss", "fail add", "error Produto não encontrado: s99"), recorder.events);
    }

    @Test
    public void footerShowsTotalInstallmentAndTax() throws Exception {
        // Wrapping the application in MibevelTheme lets the custom view resolve its themed
        // attributes when it is inflated outside an activity.
        MibevelCartPricesFooter footer = new MibevelCartPricesFooter(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.MibevelTheme));
        TextView installments = footer.findViewById(R.id.installments_label);
        // Before any cart is set, the tax box is hidden.
        assertEquals(View.GONE, footer.findViewById(R.id.footer_tax_box).getVisibility());
        Cart cart = gson.fromJson("{\"Total\":99.8,\"Tax\":17.22,\"BestInstallment\":{\"Count\":4,\"Value\":24.95}}", Cart.class);
        footer.setCart(cart);
        // Prices use the Brazilian format, with a comma as the decimal separator.
        assertEquals("R$ 99,80", ((TextView) footer.findViewById(R.id.price_label)).getText().toString());
        assertEquals("em até 4x de R$ 24,95 sem juros", installments.getText().toString());
        assertEquals(View.VISIBLE, installments.getVisibility());
        assertEquals(View.VISIBLE, footer.findViewById(R.id.footer_tax_box).getVisibility());
        assertEquals("R$ 17,22", ((TextView) footer.findViewById(R.id.footer_tax_value)).getText().toString());

        // An installment value of 0 hides the installment line.
        cart.getBestInstallment().setValue(0);
        footer.setCart(cart);
        assertEquals(View.GONE, installments.getVisibility());

        cart.getBestInstallment().setValue(24.95f);
        // StoreConfig keeps the parsed config in the static field json, which is read and reset
        // here through reflection.
        Field json = StoreConfig.class.getDeclaredField("json");
        json.setAccessible(true);
        json.set(null, null);
        // Reading any key loads the config into json, so there is an object to add the flag to.
        StoreConfig.getBoolean(br.com.mibevel.provider.enumeration.ConfigurationEnum.hasTwoCards);
        ((JsonObject) json.get(null)).addProperty("shouldHideBestInstallmentsInCheckout", true);
        footer.setCart(cart);
        // Reset before the assertion, so the next read reloads the config even if the assertion
        // fails.
        json.set(null, null);
        assertEquals(View.GONE, installments.getVisibility());
    }

    @Test
    public void cartScreenShowsTheCartTheStandInHoldsAndChangesQuantities() throws Exception {
        // The EXTRA_INFORMATIONS JSON gives the cart id "demo", which the screen loads from the
        // server: the shirt and the shoe, 399.70 in total.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartActivity.class).putExtra(Controller.EXTRA_INFORMATIONS, "{\"Id\":\"demo\"}");
        CartActivity activity = Robolectric.buildActivity(CartActivity.class, intent).setup().get();
        ViewGroup items = activity.findViewById(R.id.cart_items);
        waitFor(() -> items.getChildCount() == 2);
        assertEquals("Camiseta Básica Azul P", ((TextView) items.getChildAt(0).findViewById(R.id.cart_item_name)).getText().toString());
        assertEquals("Tênis Corrida 39", ((TextView) items.getChildAt(1).findViewById(R.id.cart_item_name)).getText().toString());
        assertEquals("R$ 399,70", ((TextView) activity.findViewById(R.id.price_label)).getText().toString());

        // Raising the shirt from 2 to 3 adds 49.90, so the total goes from 399.70 to 449.60.
        items.getChildAt(0).findViewById(R.id.cart_item_increase).performClick();
        waitFor(() -> ((TextView) items.getChildAt(0).findViewById(R.id.cart_item_quantity)).getText().toString().equals("3 un."));
        assertEquals("R$ 449,60", ((TextView) activity.findViewById(R.id.price_label)).getText().toString());
        // After loading, CartManager holds the id taken from the extra.
        assertEquals("demo", CartManager.INSTANCE.getCartId());
    }
}
