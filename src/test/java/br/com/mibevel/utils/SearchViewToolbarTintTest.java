/*
 * Checks SearchViewToolbarTint on a search item added to ModulesListActivity's toolbar. As soon as
 * it is built, the search field's text must take the store theme's navigation bar item colour, its
 * hint must sit at 80% alpha, and its query hint must read "Buscar". The first expand must then
 * put a colour filter on the navigation icon; an expand after a collapse must leave a fresh icon
 * unfiltered.
 */
package br.com.mibevel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import br.com.mibevel.R;
import br.com.mibevel.base.ModulesListActivity;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.helper.SearchViewToolbarTint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchViewToolbarTintTest {

    @Test
    public void tintsTheSearchViewAndRetintsTheBackButtonOnFirstExpand() {
        ModulesListActivity activity = Robolectric.buildActivity(ModulesListActivity.class).setup().get();
        MenuItem item = activity.toolbar.getMenu().add("search");
        // The action view and the collapse-action-view flag are set before the helper is built,
        // and expandActionView only has an effect with that flag.
        item.setActionView(new SearchView(activity));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_ALWAYS);
        new SearchViewToolbarTint(activity, item);

        // The expected colour comes from the StoreTheme singleton, so the test follows whatever
        // theme it holds.
        int color = StoreTheme.getInstance().getMibevelTheme().getNavigationBarItensColor().getFormattedColor();
        EditText text = ((SearchView) item.getActionView()).findViewById(R.id.search_src_text);
        assertEquals(color, text.getCurrentTextColor());
        // 0.8 × 255 = 204, and the delta of 1 accepts 203 to 205 to allow for rounding in the hint
        // colour.
        assertEquals(Math.round(0.8f * 255), Color.alpha(text.getCurrentHintTextColor()), 1);
        assertEquals("Buscar", ((SearchView) item.getActionView()).getQueryHint().toString());

        // A new icon is set before each expand, so any filter found afterwards was added by that
        // expand.
        activity.toolbar.setNavigationIcon(R.drawable.ic_field_success);
        item.expandActionView();
        // Runs what the expand posted to the main looper before the icon is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(activity.toolbar.getNavigationIcon().getColorFilter());
        item.collapseActionView();
        activity.toolbar.setNavigationIcon(R.drawable.ic_field_success);
        item.expandActionView();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // only the first expand after the listener is installed retints
        assertEquals(null, activity.toolbar.getNavigationIcon().getColorFilter());
    }
}
