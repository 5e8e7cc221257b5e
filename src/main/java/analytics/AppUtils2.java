/*
 * Static helpers with no shared state: escaping of non-ASCII bytes, phone-number checks against a
 * chain of anchored regexes, great-circle distances by two formulas with different earth radii,
 * and forwarding of events to Baidu's StatService.
 */
package analytics;

import android.app.Activity;
import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mobstat.StatService;

import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils2 {
    /**
     * Only bytes at or above 0x80, which are negative as Java bytes, are escaped. ASCII characters
     * such as spaces or '%' pass through unchanged. The bytes come from the platform default
     * charset.
     */
    public static String urlEncode(String txt) {
        StringBuilder sb = new StringBuilder();
        byte[] bytes = txt.getBytes();
        for (int i = 0; i < bytes.length; ++i) {
            if (bytes[i] < 0) {
                // Adding 256 maps the signed byte back to 0-255 in lowercase hex, so byte -28
                // becomes 228 and is written as "%e4".
                sb.append("%").append(Integer.toHexString(bytes[i] + 256));
            } else {
                sb.append((char) bytes[i]);
            }
        }
        return sb.toString();
    }

    //处理手机不尽相同的解析
    public static boolean isChinaMobile(Activity activity, String phoneCode) {
        boolean isMobile = false;
        // The do/while(false) block lets each break skip the remaining patterns once one matches,
        // so the result is true if any pattern accepts the number.
        do {
            String s = "^1([0-9][0-9]|5[0-35-9]|8[025-9])\\d{8}$";//通用手机号码
            if (checkPhone(s, phoneCode)) {
                isMobile = true;
                break;
            }
            s = "^1(34[0-8]|(3[5-9]|5[017-9]|8[278])\\d)\\d{7}$";//中国移动
            if (checkPhone(s, phoneCode)) {
                isMobile = true;
                break;
            }
            s = "^1(3[0-2]|5[256]|8[56])\\d{8}$";//中国联通
            if (checkPhone(s, phoneCode)) {
                isMobile = true;
                break;
            }
            s = "^1((33|53|8[09])[0-9]|349)\\d{7}$";//中国电信
            if (checkPhone(s, phoneCode)) {
                isMobile = true;
                break;
            }
        }
        while (false);
        return isMobile;
    }

    /**
     * 正则匹配
     */
    private static boolean checkPhone(String regex, String phoneCode) {
        // Every pattern is wrapped in ^ and $, so find() succeeds only when the whole string
        // matches. The pattern is compiled again on each call.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(phoneCode);
        return m.find();
    }

    /**
     * 方法描述：两个位置点之间的距离
     */
    public static String formatDistance(LatLng p1, LatLng p2) {
        double EARTH_RADIUS = 6371.004;
        double radLat1 = p1.latitude * (Math.PI / 180.0);
        double radLat2 = p2.latitude * (Math.PI / 180.0);
        double radLng1 = p1.longitude * (Math.PI / 180.0);
        double radLng2 = p2.longitude * (Math.PI / 180.0);

        // 球面余弦定理
        // For equal or near points rounding can put the cosine just above 1, so it is capped.
        double s = Math.acos(Math.min(1.0, Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(radLng2 - radLng1)
                + Math.sin(radLat1) * Math.sin(radLat2)));
        // acos yields the central angle in radians, and multiplying by 6371.004 turns it into
        // kilometres.
        s = s * EARTH_RADIUS;

        String distance = "";
        NumberFormat nf = NumberFormat.getNumberInstance();
        // Under 1 km the result is shown in metres with at most one decimal, otherwise in km with
        // at most two. For example, 0.45678 km gives "456.8m" and 12.3456 km gives "12.35km". The
        // format follows the default locale.
        if (s < 1) {
            nf.setMaximumFractionDigits(1);
            s = s * 1000;
            distance = nf.format(s) + "m";
        } else {
            nf.setMaximumFractionDigits(2);
            distance = nf.format(s) + "km";
        }
        return distance;
    }

    // 根据经纬度计算距离（半正矢公式），单位为米
    public static double haversineDistance(double lat1, double long1, double lat2, double long2) {
        // Uses 6378.137 km, unlike formatDistance, so the two methods differ slightly for the same
        // points. Inputs are in degrees and the result is in metres.
        double EARTH_RADIUS = 6378.137;
        lat1 = lat1 * Math.PI / 180.0;
        lat2 = lat2 * Math.PI / 180.0;

        double a = lat1 - lat2;
        double b = long1 * Math.PI / 180.0 - long2 * Math.PI / 180.0;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        s = s * 1000;
        return s;
    }

    /**
     * 方法描述：统计日志
     */
    public static void logEvent(Context mContext, String event, String label) {
        // Passes the event id and label straight to StatService without checks.
        StatService.onEvent(mContext, event, label);
    }
}
