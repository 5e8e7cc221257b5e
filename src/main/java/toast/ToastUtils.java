/*
 * Shows a short toast with AppContextHolder's context, which must be set before the first call.
 */
package toast;

import android.widget.Toast;

import app.res.AppContextHolder;

public class ToastUtils {
    public static void show(String msg) {
        Toast.makeText(AppContextHolder.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
