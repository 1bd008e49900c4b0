/*
 * Robolectric tests of the module list screen. The first lays the list out and checks a header row
 * followed by one row per ModuleName, each showing its name and a switch that mirrors
 * Controller.hasModule; the second opens the crash menu entry and checks that refusing its
 * confirmation closes it and writes a log message.
 */
package br.com.mibevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.ModulesListActivity;
import br.com.mibevel.controller.Controller;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.externalapis.ExternalLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ModulesListActivityTest {

    @Test
    public void listsEveryModuleWithItsState() {
        ModulesListActivity activity = Robolectric.buildActivity(ModulesListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.modules_list);
        // A RecyclerView creates no child views until measured and laid out; the very tall box
        // lets every row be bound so getChildAt reaches each module.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 100000);
        assertEquals(ModuleName.values().length + 1, list.getAdapter().getItemCount());
        assertEquals("64402b349", ((TextView) list.getChildAt(0).findViewById(R.id.module_header_commit_hash)).getText().toString());
        // The header takes position 0, so a module's row sits at 1 + its ordinal.
        android.view.View login = list.getChildAt(1 + ModuleName.LOGIN.ordinal());
        assertEquals("LOGIN", ((TextView) login.findViewById(R.id.module_name)).getText().toString());
        assertEquals(Controller.hasModule(ModuleName.LOGIN), ((Switch) login.findViewById(R.id.module_state)).isChecked());
        assertFalse(((Switch) list.getChildAt(1 + ModuleName.DATAMI.ordinal()).findViewById(R.id.module_state)).isChecked());
    }

    @Test
    public void theCrashMenuAsksFirstAndRefusingDismisses() {
        ModulesListActivity activity = Robolectric.buildActivity(ModulesListActivity.class).setup().get();
        // Triggers the toolbar menu item with id 0 directly, the entry expected to open the crash
        // dialog.
        activity.toolbar.getMenu().performIdentifierAction(0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Quebrar o aplicativo?", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ExternalLog.INSTANCE.getMessages().contains("Someone try to crash app, but refused"));
    }
}
