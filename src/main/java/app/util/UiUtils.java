/*
 * Static helpers for screens: sizing and styling dialog and activity windows, showing short
 * toasts, formatting millisecond timestamps and reading trimmed EditText text. The dialog helpers
 * go through dialogFragment.getDialog(), so they work only while the fragment has a dialog.
 * initDialogWindow belongs before the content view is set, and sizeDialogWindow after the window
 * exists, as in onResume.
 */
package app.util;

import androidx.fragment.app.DialogFragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UiUtils {

    public static int getScreenWidth(Activity activity) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static void sizeDialogWindow(DialogFragment dialogFragment) {

        WindowManager.LayoutParams params = dialogFragment.getDialog().getWindow().getAttributes();
        // The width is 80% of the display width, truncated: 1080 px gives 864 px, and 1366 px
        // gives 1092 (from 1092.8).
        params.width = (int) (getScreenWidth(dialogFragment.getActivity()) * 0.8);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogFragment.getDialog().getWindow().setAttributes(params);
    }

    public static void initDialogWindow(DialogFragment dialogFragment) {

        dialogFragment.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogFragment.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    public static void showToast(Context context, String message) {

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String formatDate(long millis) {
        // A new formatter is built on every call, so no instance is shared between threads. It
        // uses the default time zone, so formatDate(0) gives "1970-01-01" only in zones at or east
        // of UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(millis);
        return sdf.format(date);
    }

    public static String formatTime(long millis) {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date(millis);
        return sdf.format(date);
    }

    public static String getTrimmedText(EditText editText)
    {
        // trim removes leading and trailing whitespace and control characters, so an all-blank
        // field yields "".
        return editText.getText().toString().trim();
    }

    public static void setBottomSheetWindow(Activity activity) {

        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        activity.getWindow().setGravity(Gravity.BOTTOM);
        activity.getWindow().setAttributes(params);
    }
}
