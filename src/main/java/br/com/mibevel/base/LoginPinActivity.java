/*
 * Signs a user in with an emailed PIN and hands the signed-in client back to the screen that
 * opened this one. A valid address asks the server for a PIN. The address can be entered by the
 * send button, by the keyboard's done action or by leaving the field. The code field and send
 * button then log in with that email and PIN. lastEmail is shared by the email checks so the same
 * address is not sent twice unless the resend button forces it. A successful login returns the
 * client as JSON in the result intent and closes the activity; a 400 error opens a dialog and
 * other errors show a toast.
 */
package br.com.mibevel.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mibevel.base.push.OneSignal;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.LoginBody;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.widget.MibevelEditText;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

public class LoginPinActivity extends ToolbarActivityHelper {

    private MibevelEditText email;
    private MibevelEditText codigo;
    private ImageButton enviar_pin_button;
    private Button btn_reenviar_codigo;
    private Button btn_enviar;
    /**
     * Address of the last PIN request; it is set before the request runs, so it stays set even
     * when that request fails.
     */
    private String lastEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pin);

        setTitle(getResources().getString(R.string.title_login_pin));
        setDisplayHomeAsUpEnabled(true);

        this.email = this.findViewById(R.id.email_for_login);
        this.codigo = this.findViewById(R.id.codigo_login_pin);
        this.enviar_pin_button = findViewById(R.id.enviar_pin_button);
        this.btn_reenviar_codigo = this.findViewById(R.id.resend_pin_code);
        this.btn_enviar = findViewById(R.id.enviar_login_pin);

        this.enviar_pin_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkEmailField();
            }
        });

        this.btn_reenviar_codigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true sends the PIN again even when the address equals lastEmail.
                checkEmailField(true);
            }
        });

        this.email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action clears the success mark first, and only the done action
                // re-validates. Returning false keeps the keyboard's default handling of the
                // action.
                email.setSuccess(false);
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkEmailField();
                }

                return false;
            }
        });

        this.email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Leaving the field rechecks the address, which sends a PIN only when it
                    // differs from lastEmail.
                    checkEmailField();
                }
            }
        });

        this.btn_enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPinField();
            }
        });

        this.codigo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkPinField();
                }

                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // ExternalApis is set up on every resume and disposed in onPause, so the screen event is
        // sent each time the screen returns.
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_login_pin));
    }

    @Override
    protected void onPause() {
        super.onPause();

        Methods.hideKeyboard(this, email);
        ExternalApis.INSTANCE.dispose(this);
    }

    private void checkPinField() {
        // Both fields must be filled before logging in. Each field's error is set or cleared on
        // its own, so a later attempt removes stale messages.
        Boolean ok = true;
        if (TextUtils.isEmpty(this.email.getText().toString())) {
            this.email.setError(this.getResources().getString(R.string.status_please_inform_code));
            ok = false;
        } else {
            this.email.setError(null);
        }

        if (TextUtils.isEmpty(this.codigo.getText().toString())) {
            this.codigo.setError(this.getResources().getString(R.string.status_please_inform_code));
            ok = false;
        } else {
            this.codigo.setError(null);
        }

        if (ok) {
            this.validatePin(this.codigo.getText().toString());
        }
    }

    private void checkEmailField() {
        this.checkEmailField(false);
    }

    private void checkEmailField(boolean forceSendPin) {
        email.setSuccess(false);
        if (TextUtils.isEmpty(email.getText().toString()) || !Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
            email.setError(getResources().getString(R.string.error_invalid_email_format));
        } else {
            if (forceSendPin || (!lastEmail.equals(email.getText().toString()))) {
                lastEmail = email.getText().toString();
                email.setError(null);
                this.sendPin();
            } else {
                email.setSuccess(true);
            }
        }
    }

    private void sendPin() {

        // Both callbacks close this loading dialog.
        showLoadingDialog();

        LoginBody loginBody = new LoginBody();
        loginBody.setEmail(email.getText().toString());

        ClientService.getInstance(this).sendPin(loginBody, new ClientCallback.StringReturn() {
            @Override
            public void returnSuccess(@NotNull String message) {
                dismissLoadingDialog();
                email.setSuccess(true);
                codigo.requestFocus();
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                // A 400 error shows its own message in a dialog. Any other code gets a message
                // built by MibevelErrorMessage in a short toast.
                if (error.getHttpCode() == 400) {
                    handlerError(error);
                } else {
                    Toast.makeText(LoginPinActivity.this, MibevelErrorMessage.getMessage(LoginPinActivity.this, error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void handlerError(MibevelError mibevelError) {
        MibevelDialog dialog = new MibevelDialog(this, MibevelDialog.Type.ERROR);
        dialog.setTitle(R.string.login_fail_title);
        dialog.setDescription(mibevelError.getMessage());
        dialog.setOkText(R.string.login_fail_positive_button);
        dialog.show();
    }

    /**
     * Logs in with the email currently typed, not lastEmail, together with the given code.
     */
    private void validatePin(String code) {
        Methods.hideKeyboard(this, email);
        showLoadingDialog();
        LoginBody loginBody = new LoginBody();
        loginBody.setEmail(email.getText().toString());
        loginBody.setPin(code);

        ClientService.getInstance(this).userLogin(loginBody, new ClientCallback.ClientReturn() {
            @Override
            public void returnSuccess(@NotNull ClientData client) {
                OneSignal.setExternalUserId(client);
                // The loading dialog is still open here, and getClientReturn closes it after
                // setting the result.
                getClientReturn(client);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                if (error.getHttpCode() == 400) {
                    handlerError(error);
                } else {
                    Toast.makeText(LoginPinActivity.this, MibevelErrorMessage.getMessage(LoginPinActivity.this, error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getClientReturn(ClientData client) {
        Intent returnIntent = new Intent();
        // The caller gets the ClientData as a Gson JSON string under the "client" key, with
        // RESULT_OK.
        returnIntent.putExtra("client", new Gson().toJson(client));
        setResult(Activity.RESULT_OK, returnIntent);
        dismissLoadingDialog();
        finish();
    }
}
