package com.example.trackcall.login;

import a.b.k.d_2;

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

import b.a.a.o;
import b.a.a.t;
import b.a.a.v.l;
import b.a.a.v.m;

import com.example.trackcall.category.MainActivity;

import ir.novintadbir.crm.R;

import java.io.StringReader;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Login takes two steps. First an SMS code is requested for the mobile number. Then, once the code
 * is entered, a public key is fetched and an RSA-encrypted login request is sent.
 */
public class LoginActivity extends d_2 {

    public Context context;
    public EditText mobileInput, confirmCodeInput;
    public String publicKeyXml;
    public BigInteger modulus, exponent;
    public LinearLayout mobileLayout, confirmLayout;
    /**
     * Null means no dialog is showing. Both showProgressDialog and dismissProgressDialog rely on
     * this.
     */
    public ProgressDialog progressDialog = null;
    public String language = "fa";
    public static void dismissProgress(LoginActivity activity) {
        activity.dismissProgressDialog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        if (getString(R.string.direction).equalsIgnoreCase("rtl"))
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        Button signInBtn = (Button) findViewById(R.id.signin);
        mobileInput = (EditText) findViewById(R.id.mobileTextBox);
        confirmCodeInput = (EditText) findViewById(R.id.confirm_code);
        mobileLayout = (LinearLayout) findViewById(R.id.mobile_ll);
        confirmLayout = (LinearLayout) findViewById(R.id.Confirm_ll);
        language = getString(R.string.language);
        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the code field is validated here. The mobile text is read again when the
                // login request is built.
                if (validateConfirmCode()) {
                    fetchPublicKey(context);
                }

            }
        });
        Button sendSms = (Button) findViewById(R.id.sendButton);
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
    public boolean v() {
        onBackPressed();
        return true;
    }

    public boolean validateConfirmCode() {
        boolean valid = true;

        String email = confirmCodeInput.getText().toString();
        if (TextUtils.isEmpty(email)) {
            confirmCodeInput.setError(getString(R.string.enter_confirm_code));
            valid = false;
        }

        return valid;
    }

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
     * A null response does nothing. An XmlPullParserException only logs. In both cases the dialog
     * is already dismissed and no login is sent.
     */
    public void fetchPublicKey(final Context context) {
        showProgressDialog();
        String url = "https://login.example/api/fa/user/GetPublicKey";

        l request = new l(0, url,
                new o.b_2<String>() {
                    @Override
                    public void a(String response) {
                        dismissProgress(LoginActivity.this);
                        if (response != null) {
                            // Quote characters are removed so a response delivered as a quoted
                            // string becomes parseable XML.
                            publicKeyXml = response.replace("\"", "");
                            try {
                                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                                XmlPullParser parser = factory.newPullParser();
                                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                                parser.setInput(new StringReader(publicKeyXml));
                                parsePublicKeyXml(parser);
                                // Login starts right after parsing, whether or not both key parts
                                // were found.
                                loginWithInputs();
                            } catch (XmlPullParserException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new o.a_2() {
                    @Override
                    public void a(t error) {
                        dismissProgress(LoginActivity.this);
                        String errorCode = AppUtils.errorMessage(error, language);
                        // Error code "1" offers a retry dialog. Any other code is shown in an
                        // alert along with the code.
                        if (errorCode.equalsIgnoreCase("1"))
                            showErrorDialog("login", error.getMessage() + "_login");
                        else
                            AppUtils.showAlert(context, getString(R.string.error), getResources().getString(R.string.message_error2) +
                                    "\n" +
                                    " خطا :" + errorCode, true);
                    }
                });

        m.a(context).a(request);
    }

    /**
     * Reads the Modulus and Exponent elements as base64. Any exception ends parsing silently, and
     * fields not yet reached keep their previous value, which is null on a first attempt.
     */
    public void parsePublicKeyXml(final XmlPullParser parser) {
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equalsIgnoreCase("Modulus")) {
                            String m = parser.nextText();
                            // Signum 1 reads the bytes as an unsigned big-endian number, so a
                            // single byte 0x80 gives 128, not -128.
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

    public void sendLoginRequest(final String mobile, final String confirmationCode) {
        final String url = "https://login.example/api/fa/crm/Login";
        // "35" followed by the last digit of each build property's length
        String deviceId = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10 ;

        // The random string is encrypted into the payload and also stored after login, so both
        // must be the same value.
        final String randomString = AppUtils.randomString(10);
        // Fields are joined by a single backslash, giving random\mobile\code\deviceId. A backslash
        // typed into the mobile or code fields would shift the fields. The deviceId is "35" plus
        // 12 digits, for 14 characters; for example, a BOARD length of 13 contributes 3.
        final String encryptedObject = randomString + "\\" + mobile + "\\" + confirmationCode + "\\" + deviceId + "";
        final String encrypted = RsaEncryptor.encrypt(encryptedObject, modulus, exponent);
        // Throws NumberFormatException if the generation_id resource is not an integer.
        final int wId = Integer.parseInt(getString(R.string.generation_id));
        final String versionCode = getString(R.string.version_code);
        l request = new l(1, url,
                new o.b_2<String>() {

                    @Override
                    public void a(String response) {
                        dismissProgress(LoginActivity.this);
                        b.d.b.e gson = new b.d.b.e();
                        ApiResponse result = gson.a(response, ApiResponse.class);
                        // Status 0 and status 1 both count as success. The status itself is
                        // stored, so later screens can tell the two apart.
                        if (result.getStatus() == 0 || result.getStatus() == 1) {
                            SharedPreferences preferences = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("LoginToken", result.getToken());
                            editor.putString("RandomNumber", randomString);
                            editor.putInt("UserStatus", result.getStatus());
                            editor.apply();
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the task
                            // instead of stacking a new one above it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else
                            AppUtils.showAlert(context, getString(R.string.error), result.getMessage(), true);
                    }
                },
                new o.a_2() {
                    @Override
                    public void a(t error) {
                        dismissProgress(LoginActivity.this);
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
            public Map<String, String> g() {
                Map<String, String> params = new HashMap<>();
                params.put("value", encrypted);
                params.put("mobile", mobile);
                return params;
            }

            @Override
            public Map<String, String> e() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("wId", wId + "");
                headers.put("versionCode", versionCode);
                return headers;
            }
        };
        m.a(context).a(request);

    }

    /**
     * Does nothing while the activity is finishing. An empty message falls back to the default
     * text. Yes retries from the key fetch whenever the action is "login", including after SMS
     * errors. No closes the activity.
     */
    public void showErrorDialog(final String action, String message) {
        if (!isFinishing()) {
            a.b.k.c_2.a_2 builder = new a.b.k.c_2.a_2(context);
            builder.c(R.string.title);
            if (message.equals(""))
                builder.b(R.string.message);
            else
                builder.a(message);
            builder.a(R.mipmap.ic_launcher);
            builder.a(false);
            builder.b(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (action.equals("login")) {
                        fetchPublicKey(context);
                    }
                }
            });
            builder.a(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
            builder.c();

        }
    }
    /**
     * Only an exact, case-sensitive body of "true" switches to the code-entry layout. Any other
     * body is shown as the error text.
     */
    public void sendSmsCode() {
        showProgressDialog();
        l request = new l(1, "https://login.example/api/fa/crm/SendSms",
                new o.b_2<String>() {

                    @Override
                    public void a(String response) {
                        dismissProgress(LoginActivity.this);
                        String result = response.toString();
                        if (result.equals("true")) {
                            mobileLayout.setVisibility(View.GONE);
                            confirmLayout.setVisibility(View.VISIBLE);
                        } else
                            AppUtils.showAlert(context, getString(R.string.error), result, true);
                    }
                },
                new o.a_2() {
                    @Override
                    public void a(t error) {
                        dismissProgress(LoginActivity.this);
                        String errorCode = AppUtils.errorMessage(error, language);
                        if (errorCode.equalsIgnoreCase("1"))
                            showErrorDialog("login", error.getMessage() + "_Sms");
                        else
                            AppUtils.showAlert(context, getString(R.string.error), getResources().getString(R.string.message_error2) +
                                    "\n" +
                                    " خطا :" + errorCode, true);
                    }
                }) {
            @Override
            public Map<String, String> g() {
                Map<String, String> params = new HashMap<>();
                // The mobile is read from the field when the request body is built, not when the
                // button is pressed.
                params.put("mobile", mobileInput.getText().toString());
                return params;
            }

            @Override
            public Map<String, String> e() {
                Map<String, String> headers = new HashMap<String, String>();
                return headers;
            }
        };
        m.a(context).a(request);
    }
    /**
     * The field is reset so the next show creates a new dialog. While finishing, it stays
     * non-null, and later shows are skipped anyway.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void loginWithInputs() {
        sendLoginRequest(mobileInput.getText().toString(), confirmCodeInput.getText().toString());
    }

    public final void showProgressDialog() {
        // Does nothing when a dialog already exists, so overlapping requests share one dialog, and
        // the first response closes it.
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(this.getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
