/*
 * Robolectric tests of the brand spotlight screen, run against the ApiServer from TestSupport: the
 * screen lists spotlighted brands, falls back to the full brand list when there are none, and
 * shows a no-network error with a working retry. All tests share the server's brand state through
 * spotlight(), which sets the flag on ids 2, 5 and 9 together. The fallback test turns them off,
 * so it turns them back on in a finally block. names() forces a layout so the RecyclerView creates
 * a child view for each row before the rows are read.
 */
package br.com.mibevel.brandspage;

import static br.com.mibevel.TestSupport.api;
import static br.com.mibevel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.brandspage.presentation.brandlist.BrandListActivity;
import br.com.mibevel.brandspage.presentation.brandspotlight.BrandSpotlightActivity;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.stub.ApiServer;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrandSpotlightActivityTest {

    /**
     * Brand ids whose spotlight flag is switched as a group; the three names asserted below and
     * the item count of 3 in the retry test come from these.
     */
    private static final int[] SPOTLIGHTED = {2, 5, 9};

    private static void spotlight(ApiServer api, boolean on) {
        for (int id : SPOTLIGHTED) api.brands.setSpotlight(id, on);
    }

    /**
     * Measures the list 1000 px wide and 100000 px tall so every adapter row is bound to a child,
     * then joins the row names with a comma after each one. A row without R.id.ll_all is written
     * as "[name]", so two plain rows A and B give "A,B,".
     */
    static String names(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100000);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
            names.append(row.findViewById(R.id.ll_all) == null ? "[" + name + "]" : name).append(',');
        }
        return names.toString();
    }

    @Test
    public void listsSpotlightedBrandsAndClickSearchesTheBrand() throws Exception {
        spotlight(api(), true);
        BrandSpotlightActivity activity = Robolectric.buildActivity(BrandSpotlightActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_brand_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // No brackets, so every row has the ll_all view that the click below uses.
        assertEquals("Água Viva,Bela Vista,Ótica Central,", names(list));
        list.getChildAt(0).findViewById(R.id.ll_all).performClick();
        assertTrue(ExternalApis.INSTANCE.getEvents().contains("search_by_brand 2 Água Viva marcas_em_destaque"));
    }

    @Test
    public void withoutSpotlightedBrandsOpensTheFullListAndFinishes() throws Exception {
        ApiServer api = api();
        spotlight(api, false);
        try {
            BrandSpotlightActivity activity = Robolectric.buildActivity(BrandSpotlightActivity.class).setup().get();
            // The screen does not stay open with an empty list: it starts BrandListActivity and
            // finishes, and waitFor polls until it is finishing.
            waitFor(activity::isFinishing);
            assertEquals(BrandListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            spotlight(api, true);
        }
    }

    @Test
    public void unreachableServerShowsNoNetworkAndRetryReloads() throws Exception {
        ApiServer api = api();
        spotlight(api, true);
        int closed;
        // Port 0 asks the OS for a free port. Closing the socket right away leaves a port with
        // nothing listening, so requests to it fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        MibevelServiceConfig.setUrl("http://localhost:" + closed + "/api/");
        BrandSpotlightActivity activity = Robolectric.buildActivity(BrandSpotlightActivity.class).setup().get();
        View error = activity.findViewById(R.id.ll_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_network_connection), ((TextView) activity.findViewById(R.id.tv_error_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_brand_list_container).getVisibility());

        // Points the service back at the API server before the retry, so the reload reaches it and
        // gets the three spotlighted brands.
        MibevelServiceConfig.setUrl(api.url());
        activity.findViewById(R.id.btn_error).performClick();
        RecyclerView list = activity.findViewById(R.id.rv_brand_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_brand_list_container).getVisibility());
    }
}
