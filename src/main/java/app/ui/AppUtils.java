/*
 * Static helpers for random codes, Volley error text, error reports sent to a server, and a simple
 * alert. reportError builds its own request queue for each call and returns a latch, so a caller
 * can wait until the report has been sent or has failed. The other helpers return at once.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import app.network.ServerStack;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class AppUtils {

    public static String randomString(int stringLength) {
        StringBuilder result = new StringBuilder();
        // There are 36 symbols: the uppercase letters A to Z and the digits. Math.random() times
        // 36, cast to int, gives an index from 0 to 35, so length 4 might give "Q7ZA" and length 0
        // gives an empty string.
        char[] chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
        while (stringLength != 0) {
            result.append(chars[(int) (Math.random() * chars.length)]);
            stringLength--;
        }
        return result.toString();
    }

    /**
     * Returns "1" for the NetworkError, AuthFailureError, NoConnectionError and TimeoutError types.
     * Only ServerError gets a fixed text. Any other type uses getMessage(), which may be null.
     */
    public static String errorMessage(VolleyError error, String defaultMessage) {
        String errorMessage = "1";
        if (error instanceof NetworkError) {
        } else if (error instanceof ServerError) {
            errorMessage = "The server could not be found. Please try again after some time!!";
        } else if (error instanceof com.android.volley.AuthFailureError) {
        } else if (error instanceof NoConnectionError) {
        } else if (error instanceof TimeoutError) {
        } else {
            errorMessage = error.getMessage();
        }
        return errorMessage;
    }//Get the message of error for print

    /**
     * Sends the error text plus device details, joined with "<br/>", as the form field "error".
     * Success and failure responses are both ignored; the latch opens once the request has been
     * through the network, sent or failed.
     */
    public static CountDownLatch reportError(Context context, String error, String appType,
                                   int generationId, String education) {
        // Example: error "boom", appType "web" and generationId 7 give "boom<br/>android_version :
        // " followed by the OS release, then "<br/>appType : web<br/>generationID : 7<br/> brand
        // :" followed by the maker name, then "<br/> OnlineApp".
        String message = error + "<br/>android_version : " + Build.VERSION.RELEASE + "<br/>appType : "
                + appType + "<br/>generationID : " + generationId
                + "<br/> brand :" + Build.MANUFACTURER + "<br/> OnlineApp";
        // Each call creates a new queue, which uses ServerStack as its HTTP stack.
        RequestQueue queue = Volley.newRequestQueue(context, new ServerStack());
        CountDownLatch sent = new CountDownLatch(1);
        // The listener is added before the request is queued, so the dispatch-finished event
        // cannot be missed.
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED) sent.countDown();
        });
        // generationId is also appended as the last path segment of the endpoint.
        String url = "http://www.crm-errors.example/api/fa/app/SaveErrorApp/" + generationId;
        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            // Volley calls getParams when it builds the POST body and form-encodes this map.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("error", message);
                return params;
            }

        };
        queue.add(stringRequest);
        return sent;
    }

    public static void showAlert(Context context, String title, String msg, boolean cancelable) {
        // Nothing is shown unless the context is an Activity that is not finishing, because a
        // dialog needs a live window. Any other context is silently ignored.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setCancelable(cancelable);
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The ok button only closes the dialog. The cancelable argument decides
                    // whether the back key can close it too.
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }
}
