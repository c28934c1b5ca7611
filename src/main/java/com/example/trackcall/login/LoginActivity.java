/*
 * Runs a two-step sign-in by mobile number. Sending the number asks the server to text a code, and
 * a reply of exactly "true" swaps the mobile form for the code form. Signing in fetches an RSA
 * public key as XML, parses its modulus and exponent into fields, encrypts a backslash-joined
 * string of a random value, the number, the code and a device value, and posts it. A status of 0
 * or 1 stores the token, the random value and the status in shared preferences, then opens
 * MainActivity. Failures either offer a retry dialog or show an alert, and a progress dialog
 * covers each request.
 */
package com.example.trackcall.login;

import androidx.appcompat.app.AppCompatActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.ui.AppUtils;
import app.network.ApiResponse;
import app.network.RsaEncryptor;
import app.network.ServerStack;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.example.trackcall.category.MainActivity;

import ir.novintadbir.crm.R;

import java.io.StringReader;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoginActivity extends AppCompatActivity {

    public Context context;
    public EditText mobileInput, confirmCodeInput;
    /**
     * Holds the key response with its double quotes removed. parsePublicKeyXml fills modulus and
     * exponent from it, and sendLoginRequest reads those two fields, so they must be set before it
     * runs.
     */
    public String publicKeyXml;
    public BigInteger modulus, exponent;
    public LinearLayout mobileLayout, confirmLayout;
    /**
     * Null whenever no dialog is showing, and showProgressDialog and dismissProgressDialog both
     * rely on that test.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Replaced in onCreate by the language resource and passed to AppUtils.errorMessage whenever a
     * request fails.
     */
    public String language = "fa";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        // Forces a right-to-left layout when the direction resource equals rtl, ignoring case,
        // whatever the device's own layout direction is.
        if (getString(R.string.direction).equalsIgnoreCase("rtl"))
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        Button signInBtn = findViewById(R.id.signin);
        mobileInput = findViewById(R.id.mobileTextBox);
        confirmCodeInput = findViewById(R.id.confirm_code);
        mobileLayout = findViewById(R.id.mobile_ll);
        confirmLayout = findViewById(R.id.Confirm_ll);
        language = getString(R.string.language);
        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the code field is checked here. loginWithInputs later reads both fields as
                // they stand at that moment.
                if (validateConfirmCode()) {
                    fetchPublicKey(context);
                }

            }
        });
        Button sendSms = findViewById(R.id.sendButton);
        sendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateMobile()) {
                    sendSmsCode();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Rejects only an empty field and shows the error on it. Any other text passes, including text
     * made only of spaces.
     */
    public boolean validateConfirmCode() {
        boolean valid = true;

        String code = confirmCodeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            confirmCodeInput.setError(getString(R.string.enter_confirm_code));
            valid = false;
        }

        return valid;
    }

    /**
     * Same rule as validateConfirmCode, applied to the mobile field with its own error text.
     */
    public boolean validateMobile() {
        boolean valid = true;

        String mobile = mobileInput.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            mobileInput.setError(getString(R.string.enter_mobile));
            valid = false;
        }
        return valid;
    }

    /**
     * Each call builds a new Volley queue with ServerStack, and the progress dialog stays up until
     * the response or the error arrives. On success the key is parsed and the login request is
     * sent straight away, which chains the two network calls.
     */
    public void fetchPublicKey(final Context context) {
        showProgressDialog();
        String url = "https://login.example/api/fa/user/GetPublicKey";

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        if (response != null) {
                            publicKeyXml = response.replace("\"", "");
                            try {
                                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                                XmlPullParser parser = factory.newPullParser();
                                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                                parser.setInput(new StringReader(publicKeyXml));
                                parsePublicKeyXml(parser);
                                // parsePublicKeyXml catches its own exceptions, so the catch below
                                // only sees failures in creating the parser or setting its input.
                                // Whenever those succeed, the login request is sent.
                                loginWithInputs();
                            } catch (XmlPullParserException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        String errorCode = AppUtils.errorMessage(error, language);
                        // When AppUtils.errorMessage returns "1", a retry dialog shows the Volley
                        // message plus "_login". Any other code is shown in an alert after the
                        // generic error text.
                        if (errorCode.equalsIgnoreCase("1"))
                            showErrorDialog("login", error.getMessage() + "_login");
                        else
                            AppUtils.showAlert(context, getString(R.string.error), getResources().getString(R.string.message_error2) +
                                    "\n" +
                                    " خطا :" + errorCode, true);
                    }
                });

        Volley.newRequestQueue(context, new ServerStack()).add(request);
    }

    /**
     * Walks the parser events to the end of the document and decodes the Base64 text of any
     * Modulus or Exponent element, matched regardless of case, into a BigInteger. Signum 1 reads
     * the bytes as an unsigned big-endian number, so a leading byte of 0x80 or more cannot make it
     * negative. For example, the bytes 01 00 01 give 65537. Any exception ends the walk and keeps
     * whatever values were already set.
     */
    public void parsePublicKeyXml(final XmlPullParser parser) {
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equalsIgnoreCase("Modulus")) {
                            // nextText leaves the parser on the element's end tag, so the next()
                            // at the bottom of the loop moves past it.
                            String m = parser.nextText();
                            modulus = new BigInteger(1, Base64.decode(m, Base64.DEFAULT));
                        } else if (name.equalsIgnoreCase("Exponent")) {
                            String e = parser.nextText();
                            exponent = new BigInteger(1, Base64.decode(e, Base64.DEFAULT));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        parser.getName();
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The device value is built left to right from a string, so each remainder is appended as a
     * digit rather than added. A BOARD of 12 characters, for example, contributes the digit 2.
     * With twelve properties, the value is "35" followed by twelve digits. The plaintext is
     * encrypted with the parsed key, and only the ciphertext and the mobile number are posted as
     * form fields, with the generation id and version code as headers.
     */
    public void sendLoginRequest(final String mobile, final String confirmationCode) {
        final String url = "https://login.example/api/fa/crm/Login";
        // "35" followed by the last digit of each build property's length
        String deviceId = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10 ;

        final String randomString = AppUtils.randomString(10);
        // The Java literal holds one escaped backslash, so the parts are joined in the order
        // random value, mobile, code, device value, as "R\M\C\D". The same random value is saved
        // as RandomNumber on success.
        final String plainText = randomString + "\\" + mobile + "\\" + confirmationCode + "\\" + deviceId;
        final String encrypted = RsaEncryptor.encrypt(plainText, modulus, exponent);
        // The generation_id resource must parse as an int. Otherwise Integer.parseInt throws
        // before any request is made.
        final int wId = Integer.parseInt(getString(R.string.generation_id));
        final String versionCode = getString(R.string.version_code);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        ApiResponse result = gson.fromJson(response, ApiResponse.class);
                        // Gson maps the JSON body onto ApiResponse. Statuses 0 and 1 both count as
                        // success, and the status itself is saved as UserStatus. Any other status
                        // shows the server's message in an alert.
                        if (result.getStatus() == 0 || result.getStatus() == 1) {
                            SharedPreferences preferences = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("LoginToken", result.getToken());
                            editor.putString("RandomNumber", randomString);
                            editor.putInt("UserStatus", result.getStatus());
                            editor.apply();
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            // CLEAR_TOP removes the activities above an existing MainActivity in
                            // the task. This activity is not finished by the call.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else
                            AppUtils.showAlert(context, getString(R.string.error), result.getMessage(), true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        String errorCode = AppUtils.errorMessage(error, language);
                        if (errorCode.equalsIgnoreCase("1"))
                            showErrorDialog("login", error.getMessage() + "_login");
                        else
                            AppUtils.showAlert(context, getString(R.string.error), getResources().getString(R.string.message_error2) +
                                    "\n" +
                                    " خطا :" + errorCode, true);
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("value", encrypted);
                params.put("mobile", mobile);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // Concatenating with an empty string only turns the int into the header's string
                // value.
                headers.put("wId", wId + "");
                headers.put("versionCode", versionCode);
                return headers;
            }
        };
        Volley.newRequestQueue(context, new ServerStack()).add(request);

    }

    /**
     * Does nothing while the activity is finishing. An empty message falls back to the default
     * text. Yes retries the key fetch when the action is "login" and the SMS request when it is
     * "sms". No closes the activity.
     */
    public void showErrorDialog(final String action, String message) {
        if (!isFinishing()) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            builder.setTitle(R.string.title);
            if (message.equals(""))
                builder.setMessage(R.string.message);
            else
                builder.setMessage(message);
            builder.setIcon(R.mipmap.ic_launcher);
            // Not cancelable, so the back button cannot close it and the user must choose yes or
            // no.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (action.equals("login")) {
                        fetchPublicKey(context);
                    } else if (action.equals("sms")) {
                        sendSmsCode();
                    }
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
            builder.show();

        }
    }
    /**
     * Posts the typed number as the mobile form field with no extra headers. Only a body of
     * exactly "true" moves on to the code step. Any other body is shown as the alert text, and
     * network errors go to the "sms" retry dialog or to an alert.
     */
    public void sendSmsCode() {
        showProgressDialog();
        StringRequest request = new StringRequest(Request.Method.POST, "https://login.example/api/fa/crm/SendSms",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        if (response.equals("true")) {
                            mobileLayout.setVisibility(View.GONE);
                            confirmLayout.setVisibility(View.VISIBLE);
                        } else
                            AppUtils.showAlert(context, getString(R.string.error), response, true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        String errorCode = AppUtils.errorMessage(error, language);
                        if (errorCode.equalsIgnoreCase("1"))
                            showErrorDialog("sms", error.getMessage() + "_Sms");
                        else
                            AppUtils.showAlert(context, getString(R.string.error), getResources().getString(R.string.message_error2) +
                                    "\n" +
                                    " خطا :" + errorCode, true);
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The field is read when Volley builds the request body, not at the moment
                // sendSmsCode is called.
                params.put("mobile", mobileInput.getText().toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                return headers;
            }
        };
        Volley.newRequestQueue(context, new ServerStack()).add(request);
    }
    public final void dismissProgressDialog() {
        // While the activity is finishing, nothing is dismissed and the field stays set, so
        // showProgressDialog will not create another dialog for this instance.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Reads both fields at the moment the key arrives, so edits made while the key was loading are
     * sent.
     */
    public void loginWithInputs() {
        sendLoginRequest(mobileInput.getText().toString(), confirmCodeInput.getText().toString());
    }

    public final void showProgressDialog() {
        // If a dialog already exists, later calls do nothing. When requests overlap, the first
        // dismissal closes the shared dialog even though others may still be running.
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(this.getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
