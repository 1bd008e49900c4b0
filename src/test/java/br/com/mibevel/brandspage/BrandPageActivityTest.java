/*
 * Robolectric tests of a brand's page, opened with a brand id and name as extras: the title, the
 * description and its expand toggle, the banner and the product carousel, and how a short or
 * missing description or banner hides parts of the page.
 */
package br.com.mibevel.brandspage;

import static br.com.mibevel.TestSupport.api;
import static br.com.mibevel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.brandspage.presentation.brandpage.BrandPageActivity;
import br.com.mibevel.brandspage.presentation.brandpage.BrandPageContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// native graphics: the description's line count comes from real text measuring
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrandPageActivityTest {

    /**
     * Builds the intent with the two extras the page reads and runs the activity through setup()
     * to resumed.
     */
    private static BrandPageActivity open(int id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandPageActivity.class)
                .putExtra(BrandPageContract.EXTRA_BRAND_ID, id).putExtra(BrandPageContract.EXTRA_BRAND_NAME, name);
        return Robolectric.buildActivity(BrandPageActivity.class, intent).setup().get();
    }

    @Test
    public void showsDescriptionWithToggleBannerAndCarousel() throws Exception {
        api();
        // Brand 2 has a long description and three products; the name extra becomes the title.
        BrandPageActivity activity = open(2, "Água Viva");
        assertEquals("Água Viva", activity.getTitle().toString());
        RecyclerView carousel = activity.findViewById(R.id.rv_carousel);
        waitFor(() -> carousel.getAdapter() != null);
        assertEquals(3, carousel.getAdapter().getItemCount());

        TextView description = activity.findViewById(R.id.tv_description);
        assertTrue(description.getText().toString().startsWith("A Água Viva nasceu no litoral"));
        View toggle = activity.findViewById(R.id.ll_show);
        TextView toggleText = activity.findViewById(R.id.tv_show);
        // The toggle shows only after the text is laid out, hence the wait; collapsed, the
        // description is capped at five lines.
        waitFor(() -> toggle.getVisibility() == View.VISIBLE);
        assertEquals(5, description.getMaxLines());
        // Each click flips between no line cap, Integer.MAX_VALUE, labelled Ver menos, and five
        // lines, labelled Ver mais.
        toggle.performClick();
        assertEquals("Ver menos", toggleText.getText().toString());
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());
        toggle.performClick();
        assertEquals("Ver mais", toggleText.getText().toString());
        assertEquals(5, description.getMaxLines());

        ImageView banner = activity.findViewById(R.id.iv_banner);
        // Images arrive asynchronously, so the banner and the first card's image are awaited
        // before checking the card's loading view is GONE.
        waitFor(() -> banner.getDrawable() != null);
        waitFor(() -> carousel.getChildCount() > 0 && ((ImageView) carousel.getChildAt(0).findViewById(R.id.adapter_grid_product_image)).getDrawable() != null);
        assertEquals(View.GONE, carousel.getChildAt(0).findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void shortOrMissingDescriptionAndBanner() throws Exception {
        api();
        BrandPageActivity shortOne = open(1, "Aurora");
        // its second product has no image yet: both are shown
        RecyclerView carousel = shortOne.findViewById(R.id.rv_carousel);
        waitFor(() -> carousel.getChildCount() == 2);
        // A non-zero line count means the text is laid out, so the toggle has had its chance to
        // appear and is expected to stay GONE for this short text.
        waitFor(() -> ((TextView) shortOne.findViewById(R.id.tv_description)).getLineCount() > 0);
        assertEquals(View.GONE, shortOne.findViewById(R.id.ll_show).getVisibility());

        // Brand 12 has no description or banner: once the carousel has an adapter, the whole
        // description block and the banner are GONE.
        BrandPageActivity empty = open(12, "Zênite");
        waitFor(() -> ((RecyclerView) empty.findViewById(R.id.rv_carousel)).getAdapter() != null);
        assertEquals(View.GONE, empty.findViewById(R.id.cl_description).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.iv_banner).getVisibility());
    }
}
