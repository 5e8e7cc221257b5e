/*
 * Converts dp to pixels with the system display density and gives an inflater for the app context.
 * Adding 0.5 before truncating rounds the result, so 10 dp at density 2.75 gives 28.
 */
package analytics;

import android.content.res.Resources;
import android.view.LayoutInflater;

import app.res.AppContextHolder;

public class DisplayUtils {
    public static int dp2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(AppContextHolder.getContext());
    }
}
