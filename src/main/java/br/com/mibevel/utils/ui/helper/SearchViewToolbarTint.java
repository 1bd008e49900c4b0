/*
 * Prepares a toolbar menu item whose action view is a SearchView. It tints the navigation icon,
 * query text, hint and close button with one colour, sets the search hint, and installs an expand
 * listener. That listener recolours the toolbar back button once on the first expand, then passes
 * expand and collapse events to an optional caller listener. The colour comes either from the
 * store theme's navigation bar item colour or from the caller. Init requires the item's action
 * view to be an appcompat SearchView.
 */
package br.com.mibevel.utils.ui.helper;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import br.com.mibevel.provider.model.MibevelColor;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.MibevelBaseActivity;
import br.com.mibevel.utils.ui.R;

//@TODO: Remover esta classe ;)
@Deprecated
public class SearchViewToolbarTint {

    public final MenuItem item;
    private final MibevelBaseActivity activity;
    private SearchView searchView;
    /**
     * Init lowers alpha only on a clone, so this value stays as given and is used for the text and
     * the close icon.
     */
    private MibevelColor color;

    public SearchViewToolbarTint(MibevelBaseActivity activity, MenuItem item) {
        this.activity = activity;
        this.item = item;
        this.color = StoreTheme.getInstance().getMibevelTheme().getNavigationBarItensColor();
        init();
    }

    public SearchViewToolbarTint(MibevelBaseActivity activity, MenuItem item, MibevelColor color) {
        this.activity = activity;
        this.item = item;
        this.color = color;
        init();
    }

    private void init() {
        //Vamos fazer o backbutton mudar de cor na mão
        activity.tintNavigationIcon(item);
        searchView = (SearchView) item.getActionView();

        //Picará com uma transparencia de 20% no hint
        MibevelColor color = this.color.clone();
        // The hint's alpha is 0.20 below the text's; for example, 1.0 becomes 0.8.
        color.setA(this.color.getA() - 0.20f);
        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(color.getFormattedColor());
        ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(this.color.getFormattedColor());
        searchView.setQueryHint(activity.getResources().getString(R.string.action_view_search));
        // The cast selects the MenuItem overload, since a bare null would match both overloads;
        // this installs the back-button recolour with no caller listener.
        setOnActionExpandListener((MenuItem.OnActionExpandListener) null);

        // Any failure while finding or tinting the close button is ignored, leaving the button
        // with its default look while construction continues.
        try {
            ImageView icon = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
            // Mutate gives this icon its own drawable state, so the colour filter does not spread
            // to other views sharing the same drawable.
            Drawable drawable = icon.getDrawable().mutate();
            drawable.setColorFilter(this.color.getFormattedColor(), PorterDuff.Mode.SRC_IN);
            icon.setImageDrawable(drawable);
        } catch (Exception e) {

        }
    }

    public boolean collapse() {
        return item.collapseActionView();
    }

    public boolean expand() {
        return item.expandActionView();
    }

    public SearchView getView() {
        return searchView;
    }

    /**
     * Relies on init having fetched the action view, which both constructors do.
     */
    public void setOnQueryTextListener(SearchView.OnQueryTextListener listener) {
        searchView.setOnQueryTextListener(listener);
    }

    @Deprecated
    public void setOnActionExpandListener(final MenuItemCompat.OnActionExpandListener listener) {
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            // Kept per wrapper, so each call to setOnActionExpandListener recolours again on its
            // next first expand.
            private boolean firstTint = false;

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                if (!firstTint) {
                    // Posting defers the recolour until after this callback has returned.
                    searchView.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.updateToolbarBackButtonColor();
                        }
                    });
                    firstTint = true;
                }

                if (listener != null)
                    return listener.onMenuItemActionExpand(menuItem);

                // Returning true lets the item expand when no caller listener is set.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                if (listener != null)
                    return listener.onMenuItemActionCollapse(menuItem);

                return true;
            }
        });
    }

    /**
     * Same wrapper as the deprecated overload, but taking the platform listener type.
     */
    public void setOnActionExpandListener(final MenuItem.OnActionExpandListener listener) {
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            private boolean firstTint = false;

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                if (!firstTint) {
                    searchView.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.updateToolbarBackButtonColor();
                        }
                    });
                    firstTint = true;
                }

                if (listener != null)
                    return listener.onMenuItemActionExpand(menuItem);

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                if (listener != null)
                    return listener.onMenuItemActionCollapse(menuItem);

                return true;
            }
        });
    }

}
