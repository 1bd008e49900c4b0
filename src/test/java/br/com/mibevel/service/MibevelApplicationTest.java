/*
 * Checks the setup that MibevelApplication does when Robolectric starts it: getInstance returns
 * the running application, Joda can resolve a time zone, a Picasso singleton is already installed,
 * and getRequestQueue hands back one queue.
 */
package br.com.mibevel.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.squareup.picasso.Picasso;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MibevelApplicationTest {

    @Test
    public void startsJodaPicassoAndVolley() {
        MibevelApplication app = (MibevelApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MibevelApplication.getInstance());
        // Joda's forID throws for an id it can't resolve, so a non-null zone shows its zone data
        // loaded.
        assertNotNull(DateTimeZone.forID("America/Sao_Paulo"));
        // the singleton is set at start, so a second one is refused
        assertThrows(IllegalStateException.class, () -> Picasso.setSingletonInstance(new Picasso.Builder(app).build()));
        // Two calls return the same object, so the queue is created once and reused.
        assertSame(app.getRequestQueue(), app.getRequestQueue());
    }
}
