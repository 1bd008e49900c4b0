/*
 * Robolectric tests of sales channel choice: the start screen skipping or asking depending on how
 * many channels exist, the list screen's tabs and its order by name or by distance, and selection,
 * which clears the cart and can first require a channel login. Channels are injected by writing
 * StoreConfig's static json by reflection.
 */
package br.com.mibevel.base;

import static br.com.mibevel.TestSupport.api;
import static br.com.mibevel.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.mibevel.R;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.ui.widget.MibevelTabLayout;

import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SalesChannelTest {

    /**
     * Wraps the comma-separated channel objects in a config whose SalesChannelConfig has an empty
     * Description; null clears the field, and "" gives an empty SalesChannels array.
     */
    private static void channels(String list) throws Exception {
        Field field = StoreConfig.class.getDeclaredField("json");
        field.setAccessible(true);
        field.set(null, list == null ? null : JsonParser.parseString("{\"SalesChannelType\":{\"SalesChannels\":[" + list + "]},"
                + "\"SalesChannelConfig\":{\"Title\":\"Oi\",\"Description\":\"\",\"ShortDescription\":\"Curta\",\"Button\":\"Ir\"}}").getAsJsonObject());
    }

    /**
     * The static config outlives one test, so it is cleared after each.
     */
    @After
    public void reset() throws Exception {
        channels(null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startScreen() throws Exception {
        channels("");
        // With no channels the start screen finishes at once.
        assertTrue(Robolectric.buildActivity(SalesChannelStartActivity.class).setup().get().isFinishing());

        channels("{\"Id\":\"only\",\"Name\":\"Only\",\"Tab\":\"T\"}");
        SalesChannelStartActivity one = Robolectric.buildActivity(SalesChannelStartActivity.class).setup().get();
        // A single channel is picked automatically: the screen finishes without inflating its
        // content, so the title view is null, and that channel becomes the current one.
        assertTrue(one.isFinishing());
        assertNull(one.findViewById(R.id.sales_channel_title));
        assertEquals("only", MibevelServiceConfig.getSalesChannel().getId());

        channels("{\"Id\":\"a\",\"Name\":\"A\",\"Tab\":\"T\"},{\"Id\":\"b\",\"Name\":\"B\",\"Tab\":\"T\"}");
        SalesChannelStartActivity start = Robolectric.buildActivity(SalesChannelStartActivity.class).setup().get();
        // With two channels the screen shows the config's title, short description and button
        // text, and hides the empty description.
        assertEquals("Oi Curta Ir", text(start, R.id.sales_channel_title) + " " + text(start, R.id.sales_channel_short_description) + " " + text(start, R.id.sales_channel_button));
        assertEquals(View.GONE, start.findViewById(R.id.sales_channel_description).getVisibility());
        // The button opens the list for a result, and an OK result finishes the start screen.
        start.findViewById(R.id.sales_channel_button).performClick();
        Intent list = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(SalesChannelListActivity.class.getName(), list.getComponent().getClassName());
        shadowOf(start).receiveResult(list, Activity.RESULT_OK, null);
        assertTrue(start.isFinishing());
    }

    /** The rows of page `page`, laid out, by channel name in their order. */
    private static List<String> names(Activity activity, int page, String click) {
        // After switching page the pager needs measuring and layout, and the page's RecyclerView
        // its own layout, before any rows exist to read.
        ViewPager pager = activity.findViewById(R.id.sales_channel_list_pager);
        pager.setCurrentItem(page);
        pager.measure(0, 0);
        pager.layout(0, 0, 1000, 3000);
        RecyclerView list = pager.getChildAt(page).findViewById(R.id.sales_channel_list);
        list.layout(0, 0, 1000, 3000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.sales_channel_name)).getText().toString());
            // Clicks the row whose name equals click while the names are being gathered; null
            // clicks nothing.
            if (names.get(i).equals(click)) list.getChildAt(i).performClick();
        }
        return names;
    }

    @Test
    public void listGroupsIntoTabsSortedByNameThenByDistanceOnceTheDeviceHasAFix() {
        // Location permissions are granted before launch so the list can ask for location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SalesChannelListActivity activity = Robolectric.buildActivity(SalesChannelListActivity.class).setup().get();
        // Ten seconds of looper time pass without a fix, so the first order is by name, e.g.
        // Campinas before Centro before Paulista.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(List.of("Loja Campinas", "Loja Centro", "Loja Paulista"), names(activity, 0, null));
        assertEquals("Lojas", ((MibevelTabLayout) activity.findViewById(R.id.sales_channel_list_tabs)).getTabAt(0).getText().toString());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-23.5630);
        here.setLongitude(-46.6543);
        here.setTime(System.currentTimeMillis());
        // After a simulated fix, the same tab is expected reordered nearest first, with two tabs
        // in all.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Loja Paulista", "Loja Centro", "Loja Campinas"), names(activity, 0, null));
        assertEquals(2, ((MibevelTabLayout) activity.findViewById(R.id.sales_channel_list_tabs)).getTabCount());
    }

    @Test
    public void selectingClearsTheCartAndLogsIntoAChannelThatRequiresIt() throws Exception {
        api();
        // Credentials are cleared and a cart saved, so the test can see the cart emptied and
        // credentials stored by the login.
        MibevelServiceConfig.setTeleSalesCredentials(null);
        CartManager.INSTANCE.saveCart(new Cart());
        SalesChannelListActivity list = Robolectric.buildActivity(SalesChannelListActivity.class).setup().get();
        // Picking Site on tab 1 needs no login: the cart goes, the channel is stored and the list
        // finishes with RESULT_OK.
        assertEquals(List.of("Site", "Televendas"), names(list, 1, "Site"));
        assertNull(CartManager.INSTANCE.getCart());
        assertEquals("site", MibevelServiceConfig.getSalesChannel().getId());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());

        list = Robolectric.buildActivity(SalesChannelListActivity.class).setup().get();
        names(list, 1, "Televendas");
        // Televendas instead starts LoginSaleChannelActivity for a result and leaves the list
        // open.
        assertFalse(list.isFinishing());
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(LoginSaleChannelActivity.class.getName(), intent.getComponent().getClassName());

        // The login screen runs from the very intent the list started, so it gets the same extras.
        LoginSaleChannelActivity login = Robolectric.buildActivity(LoginSaleChannelActivity.class, intent).setup().get();
        ((TextView) login.findViewById(R.id.login_sale_channel_login)).setText("operador");
        ((TextView) login.findViewById(R.id.login_sale_channel_password)).setText("errada");
        // A wrong password shows the channel error dialog and stores no credentials.
        login.findViewById(R.id.login_sale_channel_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        assertEquals("Login ou senha inválidos para este canal de venda", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(MibevelServiceConfig.getTeleSalesCredentials());
        ((TextView) login.findViewById(R.id.login_sale_channel_password)).setText("1234");
        // The right one finishes with OK and stores credentials for the televendas channel;
        // handing that OK back finishes the list too.
        login.findViewById(R.id.login_sale_channel_button).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("televendas", MibevelServiceConfig.getTeleSalesCredentials().getSalesChannelId());
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
    }
}
