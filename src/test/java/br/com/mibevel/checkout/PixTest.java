/*
 * Tests how payment options are built for the cart and the Pix checkout flow against the API
 * server. setUp sets a ten-minute Pix lifetime, clears both CardController card slots and the
 * cart, then adds one unit of s21 and waits until it is saved, so each test starts from a 299.90
 * cart. Screens pass control through intents. started() drains the application's started-activity
 * queue for the next intent of a given class, and each test builds the next screen from that
 * intent: from PixActivity to the other-mobile QR screen, the failure screen, the cart and the
 * receipt. Native graphics mode makes the QR bitmap's pixels readable for ZXing.
 */
package br.com.mibevel.checkout;

import static br.com.mibevel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mibevel.R;
import br.com.mibevel.TestSupport;
import br.com.mibevel.base.CartActivity;
import br.com.mibevel.base.PlaceOrderViewActivity;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.checkout.manager.CheckoutPaymentRepository;
import br.com.mibevel.checkout.model.PaymentOptionViewModel;
import br.com.mibevel.checkout.presentation.pix.PixActivity;
import br.com.mibevel.checkout.presentation.pix.PixAnotherMobileActivity;
import br.com.mibevel.checkout.presentation.pix.PixFailActivity;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.AppPayLoad;
import br.com.mibevel.provider.model.CardController;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.CreditCard;
import br.com.mibevel.provider.model.GiftCard;
import br.com.mibevel.provider.model.Order;
import br.com.mibevel.provider.model.PaymentMethod;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.stub.ApiServer;
import br.com.mibevel.utils.ui.formatter.DateFormatter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PixTest {

    private final Gson gson = new Gson();
    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.api();
        // 600 000 ms is ten minutes, which is why the clock reads 08:5x after 61 seconds.
        api.cart.pixLifetimeMillis = 600_000;
        // Both slots are cleared so a card left by an earlier test cannot complete a payment here.
        CardController.getInstance().setCard(0, null);
        CardController.getInstance().setCard(1, null);
        CartManager.INSTANCE.clearCart();
        CartItem shoe = new CartItem();
        shoe.setSkuId("s21");
        shoe.setQuantity(1);
        // No observer is passed; the wait below polls the saved cart instead.
        CartManager.INSTANCE.addProductItems(Collections.singletonList(shoe), null);
        waitFor(() -> CartManager.INSTANCE.getCart() != null && !CartManager.INSTANCE.getCart().getItems().isEmpty());
    }

    /** The next screen started of that class, skipping others. */
    private static Intent started(Class<?> screen) throws Exception {
        // A one-element array lets the lambda hand its match back out.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each getNextStartedActivity call removes an intent from the queue, so intents of
            // other classes are discarded. The assignment inside the return is non-null, so the
            // lambda returns true on the first match.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (i.getComponent().getClassName().equals(screen.getName())) return (found[0] = i) != null;
            return false;
        });
        return found[0];
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<Integer> types(List<PaymentOptionViewModel> options) {
        List<Integer> types = new ArrayList<>();
        for (PaymentOptionViewModel option : options) types.add(option.getType());
        return types;
    }

    @Test
    public void paymentOptionsOfTheCart() throws Exception {
        Cart cart = CartManager.INSTANCE.getCart();
        CheckoutPaymentRepository repository = CheckoutPaymentRepository.Companion.getInstance();
        List<PaymentOptionViewModel> options = repository.getPaymentOptions(cart);
        // Type -1 is the two-cards option: its title is at index 1, and it disappears once
        // hasTwoCards is false. Type 21 is Pix.
        assertEquals(List.of(2, -1, 4, 21), types(options));
        assertEquals("Até 2 cartões de crédito", options.get(1).getTitle());
        assertEquals("Pix", options.get(3).getTitle());
        for (PaymentOptionViewModel option : options) assertTrue(option.getIcon() != null && option.isEnabled());
        assertNotNull(options.get(0).getMethods().get(1).getSpecial());

        Field json = StoreConfig.class.getDeclaredField("json");
        json.setAccessible(true);
        // Loads the config so json holds an object to edit; nulling the field afterwards makes the
        // next read reload it.
        StoreConfig.getBoolean(ConfigurationEnum.hasTwoCards);
        ((JsonObject) json.get(null)).addProperty("hasTwoCards", false);
        assertEquals(List.of(2, 4, 21), types(repository.getPaymentOptions(cart)));
        json.set(null, null);

        // With a gift card whose balance equals the 299.90 total, every option comes back
        // disabled.
        GiftCard giftCard = new GiftCard();
        giftCard.setBalance(299.9f);
        cart.getPayment().setGiftCards(List.of(giftCard));
        for (PaymentOptionViewModel option : repository.getPaymentOptions(cart)) assertFalse(option.isEnabled());

        // 200 by card and 99.90 by gift card pay the 299.90, once the card is typed in
        PaymentMethod visa = options.get(0).getMethods().get(0).getMethod();
        // This installment puts 200 on the card.
        visa.setSelectedInstallment(gson.fromJson("{\"Total\":200}", br.com.mibevel.provider.model.Installment.class));
        cart.getPayment().setSelectedPaymentMethods(List.of(visa));
        giftCard.setValue(99.9f);
        assertFalse(repository.isCartWithCompletePayment(cart));
        // The payment counts as complete only once card slot 0 holds a card.
        CardController.getInstance().setCard(0, new CreditCard());
        assertTrue(repository.isCartWithCompletePayment(cart));
        // 200 + 99.80 = 299.80, which falls 0.10 short of the total.
        giftCard.setValue(99.8f);
        assertFalse(repository.isCartWithCompletePayment(cart));
    }

    @Test
    public void pixShowsCodeAndCountdownCopiesGoesToAnotherMobileAndEndsInTheReceiptWhenPaid() throws Exception {
        // The controller is kept so the lifecycle can be driven later in the test.
        ActivityController<PixActivity> controller = Robolectric.buildActivity(PixActivity.class).setup();
        PixActivity activity = controller.get();
        waitFor(() -> text(activity, R.id.tv_pix_code).length() > 0);
        assertEquals("00020126410014br.gov....", text(activity, R.id.tv_pix_code));
        // paused but still shown (another window has the focus): the countdown goes on
        controller.pause().resume();
        // Advances the main looper by 61 s: 600 s − 61 s leaves 539 s, shown as 08:59. The pattern
        // accepts any 08:5x reading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(text(activity, R.id.tv_clock), text(activity, R.id.tv_clock).matches("08:5\\d"));

        // The full code goes to the clipboard, while the screen shows a shortened form.
        activity.findViewById(R.id.btn_copy_code).performClick();
        String code = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(code, code.startsWith("00020126410014br.gov.bcb.pix") && code.contains("5406299.90"));

        activity.findViewById(R.id.btn_pay_another_cel).performClick();
        Intent another = started(PixAnotherMobileActivity.class);
        // The payload carries the transaction id that is later marked paid on the server.
        AppPayLoad payload = gson.fromJson(another.getStringExtra(PixActivity.APP_PAY_LOAD), AppPayLoad.class);
        ActivityController<PixAnotherMobileActivity> otherController = Robolectric.buildActivity(PixAnotherMobileActivity.class, another).setup();
        PixAnotherMobileActivity other = otherController.get();
        // Reads the QR image's pixels and decodes them; the decoded text must equal the copied
        // code.
        Bitmap qr = ((BitmapDrawable) ((ImageView) other.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(code, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
        // Remaining time in milliseconds that the Pix screen hands to the other-mobile screen.
        long given = another.getLongExtra(PixAnotherMobileActivity.TIME_REMAINING, 0);
        otherController.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        other.findViewById(R.id.btn_pay_in_cel).performClick();
        long returned = started(PixActivity.class).getLongExtra(PixAnotherMobileActivity.TIME_REMAINING, 0);
        // After about 61 s of 600 s, given must exceed 500 000. After 5 s more, returned must be
        // at least 4000 and less than 7000 below it.
        assertTrue(given + " " + returned, given > 500_000 && returned <= given - 4000 && returned > given - 7000);

        assertTrue(api.cart.markPixPaid(payload.getTransactionId()));
        // Taking the screen through stop and restart lets it see the paid status and open the
        // receipt.
        controller.pause().stop().restart();
        Intent receipt = started(PlaceOrderViewActivity.class);
        // The order JSON travels in the same intent that opened the other-mobile screen.
        Order order = gson.fromJson(another.getStringExtra(PixActivity.APP_ORDER), Order.class);
        PlaceOrderViewActivity view = Robolectric.buildActivity(PlaceOrderViewActivity.class, receipt).setup().get();
        assertEquals("Pedido nº " + order.getOrderId(), text(view, R.id.place_order_id));
        assertEquals("Data: " + DateFormatter.format(new Date(), false), text(view, R.id.place_order_date));
        assertEquals("Total: R$ 299,90", text(view, R.id.place_order_total));
    }

    @Test
    public void anExpiredPixFailsAndLeadsBackToTheReloadedCart() throws Exception {
        // A lifetime of 0 makes the Pix expire at once, so the failure screen is started.
        api.cart.pixLifetimeMillis = 0;
        Robolectric.buildActivity(PixActivity.class).setup();
        PixFailActivity fail = Robolectric.buildActivity(PixFailActivity.class, started(PixFailActivity.class)).setup().get();
        assertEquals("R$ 299,90", text(fail, R.id.tv_total));
        fail.findViewById(R.id.btn_pay_in_cel).performClick();
        Intent reload = started(CartActivity.class);
        assertEquals(1, reload.getIntExtra(CartActivity.RELOAD_CART, 0));

        // Empties the locally saved cart; a reload that shows one item again must have fetched the
        // cart from the server.
        Cart stale = CartManager.INSTANCE.getCart();
        stale.setItems(Collections.emptyList());
        CartManager.INSTANCE.saveCart(stale);
        ViewGroup items = Robolectric.buildActivity(CartActivity.class, reload).setup().get().findViewById(R.id.cart_items);
        waitFor(() -> items.getChildCount() == 1);
    }

    @Test
    public void aFinalStatusEndsThePolling() throws Exception {
        // With an expired Pix, both PixActivity and the other-mobile screen it opens go to the
        // failure screen.
        api.cart.pixLifetimeMillis = 0;
        PixActivity activity = Robolectric.buildActivity(PixActivity.class).setup().get();
        waitFor(() -> text(activity, R.id.tv_pix_code).length() > 0);
        activity.findViewById(R.id.btn_pay_another_cel).performClick();
        int failures = 0;
        // For 12 s of real time, the loop idles the main looper every 10 ms and drains the started
        // intents. It counts each failure screen and builds each other-mobile screen so that
        // screen runs too.
        for (long end = System.currentTimeMillis() + 12000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(PixFailActivity.class.getName())) failures++;
                else if (i.getComponent().getClassName().equals(PixAnotherMobileActivity.class.getName()))
                    Robolectric.buildActivity(PixAnotherMobileActivity.class, i).setup();
            }
        }
        // each screen fails once by its ended countdown and once by its first status, which is
        // final: no status is asked again ten seconds later
        assertEquals(4, failures);
    }
}
