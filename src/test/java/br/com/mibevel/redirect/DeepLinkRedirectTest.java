package br.com.mibevel.redirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import br.com.mibevel.controller.Controller;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.push.presentation.list.PushListActivity;
import br.com.mibevel.redirect.utils.DeepLinkRedirect;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkRedirectTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private boolean eval(String link) {
        // Tests pass only host, path and query; the scheme is added here.
        return DeepLinkRedirect.eval(Uri.parse("mibevel://" + link), activity, 7);
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void heldModuleOpensItsScreen() {
        // The host is accepted in upper case.
        assertTrue(eval("MESSAGES"));
        assertEquals(PushListActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void heldModulesOfOtherAreasOpenTheirScreens() {
        String[][] hosts = {
                {"brandlist", "br.com.mibevel.brandspage.presentation.brandlist.BrandListActivity"},
                {"featuredbrands", "br.com.mibevel.brandspage.presentation.brandspotlight.BrandSpotlightActivity"},
                {"order", "br.com.mibevel.orders.presentation.list.OrderListActivity"}};
        for (String[] host : hosts) {
            assertTrue(host[0], eval(host[0]));
            assertEquals(host[1], next().getComponent().getClassName());
        }
        // The cart id travels in the path and ends up inside the intent's EXTRA_INFORMATIONS text.
        assertTrue(eval("cart/c42"));
        Intent cart = next();
        assertEquals("br.com.mibevel.base.CartActivity", cart.getComponent().getClassName());
        assertTrue(cart.getStringExtra(Controller.EXTRA_INFORMATIONS).contains("c42"));
    }

    @Test
    public void modulesNotHeldOpenNothing() {
        String[] unhandled = {"profile", "faq", "liveStream", "map/3", "reminder/5", "category", "category/a/b",
                "search/shoes", "brand/nike", "collection?fq=1", "callcenter", "page/4", "userratings",
                "technicalassistance", "rewardprogram", "incidents", "unknown"};
        for (String link : unhandled) {
            // The link is the assertion message, so a failure names the host that was wrongly
            // handled.
            assertFalse(link, eval(link));
        }
        // handled, though this program has no screen for them
        assertTrue(eval("home"));
        assertTrue(eval("product/123"));
        // getNextStartedActivity pops one intent at a time, so null here shows that neither the
        // loop nor home and product started anything.
        assertNull(next());
    }

    @Test
    public void badInputIsNotHandled() {
        // page needs a numeric id, and page, search and brand need a path part; without one the
        // link is not handled.
        assertFalse(eval("page/abc"));
        assertFalse(eval("page"));
        assertFalse(eval("search"));
        assertFalse(eval("brand"));
        assertNull(next());
    }

    @Test
    public void utmValuesReachExternalApis() {
        List<String> events = ExternalApis.INSTANCE.getEvents();
        eval("home?utm_source=mail&utm_medium=news&utm_campaign=sale");
        // Source, medium and campaign are joined after "utm" with spaces.
        assertEquals("utm mail news sale", events.get(events.size() - 1));
        eval("messages?utm_source=app");
        // A missing medium and campaign become empty strings, leaving two trailing spaces in the
        // event.
        assertEquals("utm app  ", events.get(events.size() - 1));
    }
}
