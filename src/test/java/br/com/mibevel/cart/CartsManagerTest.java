/*
 * Checks that CartsManager keeps one saved cart per cart key, with the empty key as the default.
 * It also checks that running CartsCleanerSchedule removes a cart whose stored TTL timestamp is
 * old enough, and that the job stops being scheduled once no key is left. The steps share one
 * singleton and must run in this order.
 */
package br.com.mibevel.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;

import br.com.mibevel.cart.job.CartsCleanerSchedule;
import br.com.mibevel.cart.manager.CartsManager;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.service.singleton.MibevelConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CartsManagerTest {

    /**
     * A cart holding only an id, which is enough to tell the saved carts apart.
     */
    private static Cart cart(String id) {
        Cart cart = new Cart();
        cart.setId(id);
        return cart;
    }

    @Test
    public void keepsCartsByKeyAndCleansExpiredOnes() {
        Context app = RuntimeEnvironment.getApplication();
        CartsManager carts = CartsManager.Companion.getInstance();
        // Saved before any key change, so it is stored under the empty key, as checked further
        // down.
        carts.saveCart(cart("default"));
        carts.changeCartKey("store-a");
        carts.saveCart(cart("a"));
        carts.changeCartKey("store-b");
        carts.saveCart(cart("b"));
        assertEquals("b", carts.getCartId());
        assertEquals("a", carts.getCartByKey("store-a").getId());
        assertEquals("default", carts.getCartByKey("").getId());

        // Removing the selected key makes the empty key current again.
        carts.removeCartKey("store-b");
        assertEquals("", carts.getSelectedCartKey());
        assertNull(carts.getCartByKey("store-b"));

        // the cleaner job was scheduled by the key change; a cart saved 16 days ago expires when it runs
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(CartsCleanerSchedule.JOB_ID, scheduler.getAllPendingJobs().get(0).getId());
        // Backdates store-a's TTL entry, named MibevelCart_<key>TTL, by 16 days (1 382 400 000 ms)
        // so the cleaner treats it as expired.
        MibevelConfig.getInstance().getSharedPreferences(app).edit()
                .putLong("MibevelCart_store-aTTL", System.currentTimeMillis() - 16L * 24 * 60 * 60 * 1000).apply();
        // Runs the job directly on a service built by Robolectric; the job parameters are passed
        // as null.
        Robolectric.buildService(CartsCleanerSchedule.class).create().get().onStartJob(null);
        assertNull(carts.getCartByKey("store-a"));
        // With store-b removed and store-a cleaned, the current cart is the default one.
        assertEquals("default", carts.getCart().getId());
        // no key is left, so the job is no longer scheduled
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }
}
