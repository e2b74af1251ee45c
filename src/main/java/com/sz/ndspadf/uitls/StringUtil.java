package com.sz.ndspadf.uitls;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sz.nakamichi.HandlerUtil;
import com.sz.ndspadf.Constant;
import com.sz.ndspadf.R;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Text helpers shared by the DSP screens, and the translation of native return codes into
 * messages.
 */
public class StringUtil {

    public static boolean isBlank(String s) {
        return HandlerUtil.isBlank(s);
    }

    public static int dip2px(Context context, float dpValue) {
        return HandlerUtil.dip2px(context, dpValue);
    }

    public static boolean ifGainEnable(int value) {
        return HandlerUtil.ifGainEnable(value);
    }

    /**
     * Logs a native call's result and returns the string resource that describes it.
     */
    public static int handlerJNA(String fn, int ret) {
        return handlerJNA2(fn, ret);
    }

    /**
     * As handlerJNA, with the call's arguments in the log line.
     */
    public static int handlerJNA2(String fn, int ret, Object... args) {
        if (ret < 0) {
            LLog.EE(fn + " = " + ret, args);
        } else {
            LLog.D(fn + " = " + ret, args);
        }
        if (ret >= 0) return R.string.ndsp_ret_ok;
        switch (ret) {
            case -11:
                return R.string.ndsp_ret_verify_error;
            case -12:
                return R.string.ndsp_ret_write_error;
            case -14:
                return R.string.ndsp_ret_not_registered;
            default:
                return R.string.ndsp_ret_error;
        }
    }

    /**
     * 20 → "20Hz", 1500 → "1.5KHz".
     */
    public static String formatFreq(float freq) {
        if (freq < 1000) {
            return Math.round(freq) + "Hz";
        }
        return new DecimalFormat("0.##").format(freq / 1000) + "KHz";
    }

    /**
     * Seconds as "mm:ss", e.g. 125 → "02:05".
     */
    public static String getTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The name of a PEQ band type: 9 peak, 0 all-pass, 11 second all-pass, 3 low shelf, 4 high shelf.
     */
    public static int parseChType(int type) {
        switch (type) {
            case 0:
                return Constant.isQiYin ? R.string.biquad_filter_type_ap : R.string.biquad_filter_type_ap1;
            case 11:
                return R.string.biquad_filter_type_ap2;
            case 3:
                return Constant.isQiYin ? R.string.biquad_filter_type_ls : R.string.biquad_filter_type_ls1;
            case 4:
                return Constant.isQiYin ? R.string.biquad_filter_type_hs : R.string.biquad_filter_type_hs1;
            default:
                return R.string.biquad_filter_type_peak;
        }
    }

    /**
     * Turns "\u4e2d" escapes into their characters; all other text is kept as it is.
     */
    public static String unicodeToUtf8(String str) {
        if (str == null) return null;
        StringBuilder out = new StringBuilder(str.length());
        int i = 0;
        while (i < str.length()) {
            char c = str.charAt(i);
            if (c == '\\' && i + 5 < str.length() && str.charAt(i + 1) == 'u'
                    && str.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
                out.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    /**
     * The text as the device's GBK name table can hold it: characters GBK lacks become '?'.
     */
    public static String utf8ToGBK(String str) {
        Charset gbk = Charset.forName("GBK");
        return new String(str.getBytes(gbk), gbk);
    }
}
