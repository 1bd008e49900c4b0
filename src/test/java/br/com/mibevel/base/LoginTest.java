/*
 * Robolectric tests of the login screens: PIN login against the test API server, the result
 * handoff in LoginActivity, and the external registration page. Network answers arrive on other
 * threads, so each step uses waitFor to pump the main looper until its effect shows.
 */
package br.com.mibevel.base;

import static br.com.mibevel.TestSupport.api;
import static br.com.mibevel.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import br.com.mibevel.R;
import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.stub.ApiServer;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void pinLogin() throws Exception {
        ApiServer api = api();
        LoginPinActivity activity = Robolectric.buildActivity(LoginPinActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.email_for_login);
        EditText code = activity.findViewById(R.id.codigo_login_pin);
        // The outbox size before any click, to tell whether a click sent a PIN.
        int sent = api.client.outbox.size();

        // An address without a domain fails the local format check: the field shows the error and
        // nothing is sent.
        email.setText("ana@");
        activity.findViewById(R.id.enviar_pin_button).performClick();
        assertEquals(activity.getString(R.string.error_invalid_email_format), email.getError().toString());
        assertEquals(sent, api.client.outbox.size());

        email.setText("ana@example.com");
        activity.findViewById(R.id.enviar_pin_button).performClick();
        // Waits for exactly one new message before reading the PIN issued to that address.
        waitFor(() -> api.client.outbox.size() == sent + 1);
        String pin = api.client.lastPin("ana@example.com");

        // A wrong code derived from the real one, the PIN plus one wrapped to four digits, e.g.
        // "0042" gives "0043" and "9999" gives "0000".
        code.setText(String.format("%04d", (Integer.parseInt(pin) + 1) % 10000));
        activity.findViewById(R.id.enviar_login_pin).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Código inválido ou expirado", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());

        dialog.dismiss();
        code.setText(pin);
        activity.findViewById(R.id.enviar_login_pin).performClick();
        // The right code finishes with RESULT_OK and the client as JSON in the "client" extra.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("client").contains("\"Id\":\"c1\""));
    }

    @Test
    public void loginActivityKeepsTheClient() {
        // Without a token the login screen is expected to start LoginPinActivity for a result at
        // once; clearing it also shows the later token comes from the returned client.
        MibevelServiceConfig.setClientToken(null);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent pin = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginPinActivity.class.getName(), pin.getComponent().getClassName());
        String client = "{\"Id\":\"c2\",\"Email\":\"bruno@example.com\"}";
        // The PIN result is delivered by hand: LoginActivity should store the client's Id as the
        // token and pass the same JSON on as its own OK result.
        shadowOf(activity).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("client", client));
        assertEquals("c2", MibevelServiceConfig.getClientToken());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(client, shadowOf(activity).getResultIntent().getStringExtra("client"));

        // A cancelled PIN screen cancels and finishes a new login screen, leaving the earlier
        // token in place.
        LoginActivity back = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(back).receiveResult(shadowOf(back).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertTrue(back.isFinishing());
        assertEquals("c2", MibevelServiceConfig.getClientToken());
    }

    @Test
    public void externalRegister() throws Exception {
        LoginExternalActivity activity = Robolectric.buildActivity(LoginExternalActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.in_app_browser_web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://localhost:8089/api/register", url);

        // A page finishing without the auth cookie starts nothing; after the cookie is set for the
        // same URL, the next finish opens LoginActivity flagged HAS_EXTERNAL_REGISTER.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertNull(shadowOf(activity).getNextStartedActivity());
        CookieManager.getInstance().setCookie(url, "mibevel_auth=abc");
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("HAS_EXTERNAL_REGISTER", false));
        // the screen closes: a later page opens no second login screen
        assertTrue(activity.isFinishing());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Replacing StoreConfig's static json with an empty object should make the screen toast
        // gone_wrong and load no page; finally puts null back so the empty config does not reach
        // other tests.
        java.lang.reflect.Field json = StoreConfig.class.getDeclaredField("json");
        json.setAccessible(true);
        json.set(null, new JsonObject());
        try {
            LoginExternalActivity without = Robolectric.buildActivity(LoginExternalActivity.class).setup().get();
            assertEquals(without.getString(R.string.gone_wrong), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf((WebView) without.findViewById(R.id.in_app_browser_web_view)).getLastLoadedUrl());
        } finally {
            json.set(null, null);
        }
    }
}
