/*
 * Runs two Robolectric tests against a fully set up ModulesListActivity. The first test goes
 * through the activity's user feedback in order: the loading dialog, then an error dialog, then a
 * popup of messages. The popup must show one coloured row per message and close once the main
 * looper's clock has moved on ten seconds. The second test checks that a Redirect(10) evaluates as
 * false and that redirecting to ModuleName.ORDER starts no activity.
 */
package br.com.mibevel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.mibevel.R;
import br.com.mibevel.base.ModulesListActivity;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.redirect.utils.RedirectEvaluator;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MibevelBaseActivityTest {

    /**
     * Builds the message-and-status pair that both showError and showToast take; the status picks
     * the row colour in showToast.
     */
    private static MibevelError error(String message, String status) {
        MibevelError error = new MibevelError();
        error.setMessage(message);
        error.setStatus(status);
        return error;
    }

    @Test
    public void loadingErrorAndToastOfAScreen() {
        // setup() takes the activity through create, start, resume and visible, so its window
        // exists before any dialog or popup is shown.
        ModulesListActivity activity = Robolectric.buildActivity(ModulesListActivity.class).setup().get();

        activity.showLoadingDialog();
        // The second call must not open another dialog: the count below covers every dialog shown
        // so far in the test, so two dialogs would give 2.
        activity.showLoadingDialog();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        activity.dismissLoadingDialog();
        // The same Dialog object is checked, so dismissLoadingDialog has to close the dialog from
        // the first call.
        assertFalse(loading.isShowing());

        activity.showError(error("Estoque insuficiente", "error"));
        // The text is read from the platform's android.R.id.message view of the newest dialog,
        // which is the error dialog, not the loading one.
        assertEquals("Estoque insuficiente", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // One row per message, coloured by its status
        activity.showToast(Arrays.asList(error("falhou", "FATAL"), error("atenção", "warning"), error("ok", "")));
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        LinearLayout rows = popup.getContentView().findViewById(R.id.linear);
        // The expected colours follow the list above: "FATAL" maps to the error colour, "warning"
        // to the warning colour and the empty status to the info colour.
        int[] colors = {R.color.toast_notification_error, R.color.toast_notification_warning, R.color.toast_notification_info};
        assertEquals(3, rows.getChildCount());
        for (int i = 0; i < 3; i++) {
            View bar = rows.getChildAt(i).findViewById(R.id.color_bar);
            // The bar's background must be a ColorDrawable or the cast fails; it is compared with
            // the colour resource resolved against the activity.
            assertEquals(ContextCompat.getColor(activity, colors[i]), ((ColorDrawable) bar.getBackground()).getColor());
        }
        // The middle row holds the middle message, so rows keep the list's order.
        assertEquals("atenção", ((TextView) rows.getChildAt(1).findViewById(R.id.text)).getText().toString());
        // idleFor moves the main looper's clock on ten seconds and runs whatever was posted for
        // that span, so the popup closes without any real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertFalse(popup.isShowing());
    }

    @Test
    public void aModuleNotHeldIsNotOpened() {
        ModulesListActivity activity = Robolectric.buildActivity(ModulesListActivity.class).setup().get();
        assertFalse(RedirectEvaluator.evaluate(activity, new Redirect(10)));
        RedirectController.redirect(activity, ModuleName.ORDER, new Object());
        // getNextStartedActivity gives null when no intent was started, so the ORDER redirect must
        // have opened nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
