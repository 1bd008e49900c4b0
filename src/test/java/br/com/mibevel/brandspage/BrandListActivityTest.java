/*
 * Robolectric test of the brand list: brands grouped under a header per initial, a fast scroller
 * that jumps by section while showing a bubble, and a search field that filters and can be
 * cleared.
 */
package br.com.mibevel.brandspage;

import static br.com.mibevel.TestSupport.api;
import static br.com.mibevel.TestSupport.waitFor;
import static br.com.mibevel.brandspage.BrandSpotlightActivityTest.names;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.brandspage.presentation.brandlist.BrandListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrandListActivityTest {

    /**
     * Expected rows in order, each followed by a comma, headers in brackets: names starting with a
     * symbol or digit fall under [#], and accented initials share the plain letter's header, e.g.
     * Água Viva under [A] and Élan under [E].
     */
    private static final String ALL = "[#],+Saúde,3M,[A],Água Viva,Aurora,[B],Bela Vista,[C],Casa Nobre,[E],Élan,Estrela,"
            + "[O],Oceano,Ótica Central,[P],Pedra Azul,[Z],Zênite,";

    @Test
    public void headersPerInitialAndFilterWithClear() throws Exception {
        api();
        BrandListActivity activity = Robolectric.buildActivity(BrandListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_brand_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);

        // the list is longer than the screen: dragging the fast scroller's handle scrolls it and shows the bubble
        View scroller = activity.findViewById(R.id.rv_fast_scroller);
        waitFor(() -> scroller.getHeight() > 0 && scroller.getVisibility() == View.VISIBLE);
        long now = SystemClock.uptimeMillis();
        // A press near the right edge, part way down, is expected to fall in section A.
        scroller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, scroller.getWidth() - 4, scroller.getHeight() * 5.5f / 19, 0));
        TextView bubble = activity.findViewById(R.id.fastscroller_bubble);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals("A", bubble.getText().toString());
        waitFor(() -> "Aurora".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString()));
        scroller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.INVISIBLE, bubble.getVisibility());

        assertEquals(ALL, names(list));

        EditText search = activity.findViewById(R.id.edt_search);
        View clear = activity.findViewById(R.id.iv_exit);
        // The filter matches anywhere in the name, ignoring case since "Central" matches "ce", and
        // drops the headers; a non-empty query shows the clear icon.
        search.setText("ce");
        assertEquals("Oceano,Ótica Central,", names(list));
        assertEquals(View.VISIBLE, clear.getVisibility());

        // Clearing empties the field, hides the icon and brings back the full list with headers.
        clear.performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());
        assertEquals(ALL, names(list));
    }
}
