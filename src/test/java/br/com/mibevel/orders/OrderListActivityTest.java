/*
 * Tests the order list screen against the API server: a ViewPager of tabs, each page holding a
 * RecyclerView, a placeholder and a loading view. The customer is chosen by client token: empty
 * for logged out, c2 without a document, c3 with no orders, and c1 with paged orders. The helpers
 * wait for a tab's page to exist, for its placeholder to show, or re-lay the list until enough
 * rows are bound. row() then finds a row by its "Pedido <id>" title. The last test edits
 * StoreConfig's cached json through reflection and resets it in a finally block.
 */
package br.com.mibevel.orders;

import static br.com.mibevel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.mibevel.TestSupport;
import br.com.mibevel.orders.presentation.list.OrderListActivity;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.service.singleton.StoreConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    @Before
    public void setUp() throws Exception {
        // Called for its setup effect; the returned server is not needed here.
        TestSupport.api();
    }

    /**
     * The token is set before the activity is built, because the first load starts during setup().
     */
    private OrderListActivity start(String client) {
        MibevelServiceConfig.setClientToken(client);
        return Robolectric.buildActivity(OrderListActivity.class).setup().get();
    }

    /**
     * Takes the pager's child at that index. This matches the tab only while pages are added in
     * order, which is why the last test searches every child instead.
     */
    private static View page(OrderListActivity activity, int tab) {
        return ((ViewPager) activity.findViewById(R.id.order_list_pager)).getChildAt(tab);
    }

    private static View placeholder(OrderListActivity activity, int tab) throws Exception {
        // Pages are created and filled asynchronously, so the wait needs both the page and a
        // visible placeholder.
        waitFor(() -> page(activity, tab) != null && page(activity, tab).findViewById(R.id.order_list_placeholder).getVisibility() == View.VISIBLE);
        return page(activity, tab).findViewById(R.id.order_list_placeholder);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Lays the tab's list out tall enough for every row, until count rows are there. */
    private static RecyclerView rows(OrderListActivity activity, int tab, int count) throws Exception {
        waitFor(() -> page(activity, tab) != null);
        RecyclerView list = page(activity, tab).findViewById(R.id.order_list_list);
        waitFor(() -> {
            // Re-measures on every poll, because rows that arrive after an earlier layout are not
            // bound until the list is laid out again.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 100000);
            return list.getChildCount() >= count;
        });
        return list;
    }

    private static View row(RecyclerView list, String orderId) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.orders_list_row_title).equals("Pedido " + orderId)) return list.getChildAt(i);
        // Fails the test with the missing order id when no row title matches.
        throw new AssertionError("no row for order " + orderId);
    }

    @Test
    public void loggedOutShowsTheLoginPlaceholderWhoseButtonOpensLogin() throws Exception {
        OrderListActivity activity = start("");
        View placeholder = placeholder(activity, 0);
        assertEquals(activity.getString(R.string.require_login_to_see_order_list), text(placeholder, R.id.placeholder_title));
        placeholder.findViewById(R.id.placeholder_button).performClick();
        // Login is opened for a result with REQUEST_LOGIN.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("br.com.mibevel.base.LoginActivity", login.intent.getComponent().getClassName());
        assertEquals(OrderListActivity.REQUEST_LOGIN, login.requestCode);
    }

    @Test
    public void clientWithoutDocumentShowsTheDocumentPlaceholder() throws Exception {
        View placeholder = placeholder(start("c2"), 0);
        assertEquals("Cadastre seu CPF para ver seus pedidos.", text(placeholder, R.id.placeholder_title));
        assertEquals("Cadastrar CPF", text(placeholder, R.id.placeholder_button));
    }

    @Test
    public void emptyTabShowsTheEmptyPlaceholder() throws Exception {
        View placeholder = placeholder(start("c3"), 0);
        assertEquals("Você ainda não tem pedidos aqui.", text(placeholder, R.id.placeholder_title));
        // The empty-orders placeholder has no button.
        assertEquals(View.GONE, placeholder.findViewById(R.id.placeholder_button).getVisibility());
    }

    @Test
    public void scrollingLoadsTheNextPagesUntilTheLast() throws Exception {
        OrderListActivity activity = start("c1");
        waitFor(() -> page(activity, 0) != null);
        RecyclerView list = page(activity, 0).findViewById(R.id.order_list_list);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("Pedido 1008", text(list.getChildAt(0), R.id.orders_list_row_title));
        View loading = page(activity, 0).findViewById(R.id.order_list_loading);
        waitFor(() -> loading.getVisibility() == View.GONE);
        // The first page holds fewer than the eight orders.
        assertTrue(list.getAdapter().getItemCount() < 8);
        // Each poll scrolls to the end, which loads the next page. The wait also requires the
        // loading view to be hidden, so the last page has finished loading.
        waitFor(() -> {
            list.scrollBy(0, 100000);
            return list.getAdapter().getItemCount() == 8 && loading.getVisibility() == View.GONE;
        });
        rows(activity, 0, 8);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) titles.add(text(list.getChildAt(i), R.id.orders_list_row_title));
        // Orders come newest first, from 1008 down to 1001.
        assertEquals(List.of("Pedido 1008", "Pedido 1007", "Pedido 1006", "Pedido 1005", "Pedido 1004", "Pedido 1003", "Pedido 1002", "Pedido 1001"), titles);
    }

    @Test
    public void invoiceShowsOnlyForOneBankSlipOfAnOpenOrderAndDownloadsIt() throws Exception {
        OrderListActivity activity = start("c1");
        RecyclerView open = rows(activity, 0, 8);
        // Of these orders, only 1008 shows the invoice button.
        assertEquals(View.VISIBLE, row(open, "1008").findViewById(R.id.print_invoice).getVisibility());
        assertEquals(View.GONE, row(open, "1007").findViewById(R.id.print_invoice).getVisibility());
        assertEquals(View.GONE, row(open, "1005").findViewById(R.id.print_invoice).getVisibility());
        ((ViewPager) activity.findViewById(R.id.order_list_pager)).setCurrentItem(1);
        assertEquals(View.GONE, row(rows(activity, 1, 2), "0998").findViewById(R.id.print_invoice).getVisibility());

        row(open, "1008").findViewById(R.id.print_invoice).performClick();
        // peekNextStartedActivity waits without consuming the intent, which is read on the next
        // line.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The click saved the bank slip under files/bankslips as boleto-<order id>.pdf; "%PDF" is
        // the header every PDF file starts with.
        File file = new File(activity.getFilesDir(), "bankslips/boleto-1008.pdf");
        assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("%PDF"));
    }

    @Test
    public void packageWithCodeAndCourierShowsTheTrackingCode() throws Exception {
        OrderListActivity activity = start("c1");
        // Five rows reach down to 1004, counting from 1008.
        RecyclerView list = rows(activity, 0, 5);
        View tracked = row(list, "1007");
        assertEquals("BR123456789BR", text(tracked, R.id.tracking_number));
        assertEquals("", text(row(list, "1004"), R.id.tracking_number));
        // its package list is empty
        assertEquals("", text(row(list, "1005"), R.id.tracking_number));
        assertEquals(View.GONE, row(list, "1006").findViewById(R.id.track_order_container).getVisibility());
        tracked.findViewById(R.id.track_order_container).performClick();
        // Clicking the tracking container starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPageReaddedOutOfOrderStillShowsItsOwnTab() throws Exception {
        Field json = StoreConfig.class.getDeclaredField("json");
        json.setAccessible(true);
        StoreConfig.getBoolean(ConfigurationEnum.hasFavorite);
        // Appends the second tab's entry again, so the pager has three tabs and the third repeats
        // the second.
        JsonArray tabs = ((JsonObject) json.get(null)).getAsJsonArray("orderListTabs");
        tabs.add(tabs.get(1));
        try {
            OrderListActivity activity = start("c1");
            ViewPager pager = activity.findViewById(R.id.order_list_pager);
            rows(activity, 0, 3);
            pager.setCurrentItem(1);
            rows(activity, 1, 2);
            // the first page is dropped, then added again after the second one
            pager.setCurrentItem(2);
            shadowOf(Looper.getMainLooper()).idle();
            pager.setCurrentItem(0);
            // With c3, reloading tab 0 should empty that tab. The wait scans every child for the
            // one whose placeholder is visible and requires its list to have no items.
            MibevelServiceConfig.setClientToken("c3");
            activity.getPresenter().reload(0);
            waitFor(() -> {
                for (int i = 0; i < pager.getChildCount(); i++)
                    if (pager.getChildAt(i).findViewById(R.id.order_list_placeholder).getVisibility() == View.VISIBLE)
                        return ((RecyclerView) pager.getChildAt(i).findViewById(R.id.order_list_list)).getAdapter().getItemCount() == 0;
                return false;
            });
        } finally {
            // Nulls the cached config so later reads reload it without the extra tab.
            json.set(null, null);
        }
    }
}
