package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import b.a.a.j;
import b.a.a.l;
import b.a.a.n;
import b.a.a.o;
import b.a.a.r;
import b.a.a.s;
import b.a.a.t;
import b.a.a.v.m;

import java.util.HashMap;
import java.util.Map;

public class AppUtils {

    /**
     * Each character is picked from 36 uppercase letters and digits. A length of 0 gives an empty
     * string.
     */
    public static String randomString(int stringLength) {
        StringBuilder result = new StringBuilder();
        char[] chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
        while (stringLength != 0) {
            // Math.random() is in [0, 1), so the index always falls in 0..35.
            result.append(chars[(int) (Math.random() * chars.length)]);
            stringLength--;
        }
        return result.toString();
    }

    /**
     * Returns "1" for the j, a_2, l and s error types. Only r gets a fixed text. Any other type
     * uses getMessage(), which may be null.
     */
    public static String errorMessage(t error, String defaultMessage) {
        String errorMessage = "1";
        if (error instanceof j) {
        } else if (error instanceof r) {
            errorMessage = "The server could not be found. Please try again after some time!!";
        } else if (error instanceof b.a.a.a_2) {
        } else if (error instanceof l) {
        } else if (error instanceof s) {
        } else {
            errorMessage = error.getMessage();
        }
        return errorMessage;
    }//Get the message of error for print

    /**
     * Sends the error text plus device details, joined with "<br/>", as the form field "error".
     * Success and failure responses are both ignored, so the report is fire-and-forget.
     */
    public static void reportError(Context context, String error, String appType,
                                   int generationId, String education) {
        String message = error + "<br/>android_version : " + Build.VERSION.RELEASE + "<br/>appType : "
                + appType + "<br/>generationID : " + generationId
                + "<br/> brand :" + Build.MANUFACTURER + "<br/> OnlineApp";
        n queue = m.a(context);
        String url = "http://www.crm-errors.example/api/fa/app/SaveErrorApp/" + generationId;
        // Method 1 is the POST request, as noted beside the URL.
        b.a.a.v.l stringRequest = new b.a.a.v.l(
                1, url, // POST
                new o.b_2<String>() {
                    @Override
                    public void a(String response) {
                    }
                },
                new o.a_2() {
                    @Override
                    public void a(t error) {
                    }
                }
        ) {
            @Override
            public Map<String, String> g() {
                Map<String, String> params = new HashMap<>();
                params.put("error", message);
                return params;
            }

        };
        queue.a(stringRequest);
    }

    /**
     * Shows nothing unless the context is an Activity that is not finishing, so no dialog is
     * attached to a closing window.
     */
    public static void showAlert(Context context, String title, String msg, boolean cancelable) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            a.b.k.c_2.a_2 builder = new a.b.k.c_2.a_2(context);
            builder.b(title);
            builder.a(msg);
            builder.a(cancelable);
            builder.a("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.c();
        }
    }
}
