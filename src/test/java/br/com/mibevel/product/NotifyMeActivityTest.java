/*
 * Robolectric tests of NotifyMeActivity, started with a whole catalogue product as JSON text in
 * the "Product" extra. Each test picks a model among the options in notity_me_container, fills the
 * email and presses send. It then checks the message of the latest dialog, the error on the email
 * field, the request kept by the ApiServer from TestSupport.api(), or whether the activity
 * finishes. Products come from ChooseQuantitySkuDialogTest.catalogProduct, sometimes edited first.
 */
package br.com.mibevel.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import br.com.mibevel.TestSupport;
import br.com.mibevel.base.NotifyMeActivity;
import br.com.mibevel.stub.ApiServer;
import br.com.mibevel.stub.NotifyMeApi;
import br.com.mibevel.utils.ui.widget.MibevelEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotifyMeActivityTest {

    private NotifyMeActivity start(String productJson) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifyMeActivity.class).putExtra("Product", productJson);
        return Robolectric.buildActivity(NotifyMeActivity.class, intent).setup().get();
    }

    /**
     * Reads the message view of the most recently shown dialog; if no dialog was shown this throws
     * instead of returning text.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void registersTheEmailForAnUnavailableSku() throws Exception {
        ApiServer api = TestSupport.api();
        NotifyMeActivity activity = start(ChooseQuantitySkuDialogTest.catalogProduct("p1").toString());
        View container = activity.findViewById(R.id.notity_me_container);
        View send = activity.findViewById(R.id.notity_me_button);
        MibevelEditText email = activity.findViewById(R.id.notify_me_email);

        // Sending before a model is chosen opens a dialog asking for one.
        send.performClick();
        assertEquals(activity.getString(R.string.label_choose_model), dialogMessage());

        assertEquals(activity.getString(R.string.title_activity_notify_me), String.valueOf(((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle()));
        // only the sizes without stock are offered: Azul has just M, which is chosen at once
        assertTrue(container.findViewWithTag("M") != null && container.findViewWithTag("P") == null);
        ChooseQuantitySkuDialogTest.click(container, "Azul");
        // An address with nothing after "@" sets an error on the field instead of sending.
        email.setText("ana@");
        send.performClick();
        assertEquals(activity.getString(R.string.error_invalid_email_format), String.valueOf(email.getError()));

        email.setText("ana@example.com");
        send.performClick();
        // The request completes asynchronously and a successful send closes the screen, so the
        // test polls for finishing before reading requests.
        TestSupport.waitFor(activity::isFinishing);
        // The last recorded request is the one this send made.
        NotifyMeApi.Request request = api.notifyMe.requests.get(api.notifyMe.requests.size() - 1);
        // Azul's only size without stock is M, whose SKU is s12, so that id goes with the email.
        assertEquals("ana@example.com s12", request.email + " " + request.skuId);
    }

    @Test
    public void anErrorOfTheServerIsShownAndTheScreenStays() throws Exception {
        TestSupport.api();
        // Replacing "s32" everywhere in the JSON text gives that SKU an id the server doesn't
        // know, so sending it returns an error whose text the activity shows.
        NotifyMeActivity activity = start(ChooseQuantitySkuDialogTest.catalogProduct("p3").toString().replace("s32", "gone"));
        ChooseQuantitySkuDialogTest.click(activity.findViewById(R.id.notity_me_container), "500 ml");
        ((MibevelEditText) activity.findViewById(R.id.notify_me_email)).setText("ana@example.com");
        activity.findViewById(R.id.notity_me_button).performClick();
        // The answer arrives asynchronously, so this waits until an appcompat AlertDialog is
        // showing.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Produto não encontrado", dialogMessage());
        // After a server error the screen stays open so the user can try again.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aProductWithAnEmptyVariationListOpensAndAsksForAModel() throws Exception {
        com.google.gson.JsonObject p3 = ChooseQuantitySkuDialogTest.catalogProduct("p3");
        // Even with an empty variation list the activity opens, and send still asks for a model.
        p3.add("OrderedVarations", new com.google.gson.JsonArray());
        NotifyMeActivity activity = start(p3.toString());
        activity.findViewById(R.id.notity_me_button).performClick();
        assertEquals(activity.getString(R.string.label_choose_model), dialogMessage());
    }
}
