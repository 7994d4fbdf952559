/*
 * Shows a code-built form for a sandbox login ID and password and, when the button is pressed,
 * posts them with the login command and the app ID to the sandbox endpoint through the SDK's
 * request queue. A successful reply's unique, user and secure IDs go to the sandbox auth agent
 * before the screen ends with RESULT_OK. Any failure only shows a toast and leaves the form open
 * for another try. DmmOlgIdOAuthRequestQueue.initializeInstance must have set up the queue before
 * the button is pressed.
 */
package com.galratix.android.sdk.olgid.app.auth.sandbox;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galratix.android.api.DmmApiRequestCreatedHelper;
import com.galratix.android.api.DmmApiResponse;
import com.galratix.android.api.sandbox.connection.DmmSandboxApiRequest;
import com.galratix.android.api.sandbox.connection.DmmSandboxApiResponse;
import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.auth.sandbox.DmmOlgIdSandboxAuthAgent;
import com.galratix.android.sdk.olgid.net.DmmOlgIdEndpoint;
import com.galratix.android.sdk.olgid.net.volley.DmmOlgIdRetryPolicy;
import com.galratix.android.sdk.olgid.net.volley.oauth.DmmOlgIdOAuthRequestQueue;
import com.galratix.doa.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The sandbox login: a sandbox user's login ID and password, posted as a form to the sandbox API.
 * Its reply's internal session is kept by the sandbox agent, and the screen ends with RESULT_OK.
 */
public class DmmOlgIdSandboxLoginActivity extends Activity {

    /**
     * Read only when the button is pressed, so the values sent are what the fields hold at that
     * moment.
     */
    private EditText mLoginId;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        mLoginId = new EditText(this);
        mLoginId.setHint("login_id");
        mPassword = new EditText(this);
        mPassword.setHint("password");
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button login = new Button(this);
        login.setText(R.string.dmmopenauth_login_title);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        form.addView(mLoginId);
        form.addView(mPassword);
        form.addView(login);
        setContentView(form);
    }

    /**
     * Builds and queues one new request each time the button is pressed.
     */
    private void login() {
        DmmOlgId olgId = DmmOlgId.getInstance();
        // Final so the anonymous helper can return it; the same map serves as both the query
        // parameters and the post form.
        final Map<String, String> form = new HashMap<String, String>();
        form.put("command", "login");
        form.put("app_id", olgId.getApplicationID());
        form.put("login_id", mLoginId.getText().toString());
        form.put("password", mPassword.getText().toString());
        // getEndpoint(true, …) picks the sandbox endpoint whatever the SDK's own sandbox setting
        // is.
        DmmApiRequestCreatedHelper helper = new DmmApiRequestCreatedHelper(
                DmmOlgIdEndpoint.getEndpoint(true, olgId.getApplicationID()).getProfileRegisteredCheckURL()) {
            @Override
            public int getMethod() {
                return Request.Method.POST;
            }

            @Override
            public String getCommand() {
                return "login";
            }

            @Override
            public Map<String, String> getParameter() {
                return form;
            }

            @Override
            public Map<String, String> getPostParameter() {
                return form;
            }

            @Override
            public Class<? extends DmmApiResponse> getResponseClass() {
                return null;
            }

            @Override
            public Class<? extends DmmSandboxApiResponse> getSandboxResponseClass() {
                return DmmSandboxApiResponse.class;
            }
        };
        DmmSandboxApiRequest request = new DmmSandboxApiRequest(helper, new DmmSandboxApiRequest.Callback() {
            @Override
            public void onSuccess(DmmSandboxApiResponse response) {
                // A reply that parsed but reports failure shows the server's message and keeps the
                // screen open, so nothing is saved.
                if (!response.isSuccess()) {
                    show(response.getErrorMessage());
                    return;
                }
                // All three IDs are saved before setResult, so the caller finds the session in the
                // agent when it gets RESULT_OK.
                DmmOlgIdSandboxAuthAgent agent = DmmOlgIdSandboxAuthAgent.getInstance(getApplicationContext());
                agent.saveUniqueId(response.getResult("unique_id"));
                agent.saveUserId(response.getResult("user_id"));
                agent.saveSecureId(response.getResult("secure_id"));
                setResult(RESULT_OK);
                finish();
            }

            // An unreadable reply and a transport failure get separate messages; neither ends the
            // activity.
            @Override
            public void onParserError(Throwable e) {
                show(getString(R.string.error_system_message));
            }

            @Override
            public void onVolleyError(VolleyError e) {
                show(getString(R.string.error_network_message));
            }
        });
        // DmmOlgIdRetryPolicy gives one 15-second attempt with no retry; getInstance returns null
        // until initializeInstance has run.
        DmmOlgIdOAuthRequestQueue.getInstance().add(request.setRetryPolicy(new DmmOlgIdRetryPolicy()).getRequest());
    }

    private void show(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
