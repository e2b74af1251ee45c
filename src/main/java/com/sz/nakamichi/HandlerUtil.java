/*
 * Static helpers that turn device codes into display text: channel indexes into labels, and
 * effect, input-source and car-channel codes into string resource ids. They also convert dp to
 * pixels, check for a tablet by physical screen diagonal, and count text width with wide
 * characters weighing 2. Each mapper is a switch that returns a default for any code it does not
 * list, so unknown codes never throw. Two branches depend on the global flags Constant.isQiYin and
 * Constant.isZP_3548, which are read on every call.
 */
package com.sz.nakamichi;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.sz.ndspadf.Constant;
import com.sz.ndspadf.uitls.EncodingUtil;

import java.io.UnsupportedEncodingException;

public class HandlerUtil {
    /**
     * Blank means null, empty, or exactly the four-letter text "null"; whitespace-only strings
     * such as " " are not blank.
     */
    public static boolean isBlank(String s) {
        return s == null || "".equals(s) || s.equals("null");
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dpValue * scale + 0.5f);
    }


    //输出通道处理
    public static String handlerOutputChannelName(int i) {
        // With isQiYin set, a power rating is added by channel bank: indexes 0-3 get 50W, 4-7 get
        // 100W, 8-11 get 150W, and 12 or more get none; i = 5 gives "CH6\n\r50W"... more precisely
        // "CH6\n\r100W". Numbering in the label is 1-based.
        if (Constant.isQiYin) {
            if (i < 4) {
                return "CH" + (i + 1) + "\n\r50W";
            } else if (i < 8) {
                return "CH" + (i + 1) + "\n\r100W";
            } else if (i < 12) {
                return "CH" + (i + 1) + "\n\r150W";
            } else {
                return "CH" + (i + 1);
            }
        } else {
            return "CH" + (i + 1);
        }

    }

    //音效处理
    public static int handlerEffect(int i) {
        // Codes 0-5 map to local_efx_1..6; any other code, including a negative one, falls back to
        // local_efx_1.
        int strId = R.string.local_efx_1;
        switch (i) {
            case 0:
                strId = R.string.local_efx_1;
                break;
            case 1:
                strId = R.string.local_efx_2;
                break;
            case 2:
                strId = R.string.local_efx_3;
                break;
            case 3:
                strId = R.string.local_efx_4;
                break;
            case 4:
                strId = R.string.local_efx_5;
                break;
            case 5:
                strId = R.string.local_efx_6;
                break;
        }
        return strId;
    }

    //处理默认信号中的的数字 成为String类型
    public static int handlerDefaultSource(int i) {
        // Code 0 and every unlisted code yield input_off; code 1 picks input_aux_1 when isZP_3548
        // is set, else input_aux.
        int strId = R.string.input_off;
        switch (i) {
            case 1:
                strId = Constant.isZP_3548 ? R.string.input_aux_1 : R.string.input_aux;
                break;
            case 2:
                strId = R.string.input_bt;
                break;
            case 3://高
                strId = R.string.input_level_h;
                break;
            case 4:
                strId = R.string.input_opt;
                break;
            case 5:
                strId = R.string.input_cx;
                break;
            case 6:
                strId = R.string.input_usb;
                break;
            case 7:
                strId = R.string.input_aptx;
                break;
            case 8:
                strId = R.string.input_bt_phone;
                break;
            case 9:
                strId = R.string.input_radio;
                break;
            case 10:
                strId = R.string.input_uac;
                break;
        }
        return strId;
    }

    /**
     * True for source codes 3, 4, 7, 8, 9 and 10, which handlerDefaultSource maps to
     * input_level_h, input_opt, input_aptx, input_bt_phone, input_radio and input_uac; codes 0-2,
     * 5 and 6 give false.
     */
    public static boolean ifGainEnable(int value) {
        return value == 9
                || value == 3
                || value == 7
                || value == 4
                || value == 8
                || value == 10;

    }

    //解析CH
    public static int parseCarChType(int carType) {
        // Codes 1-8 map to consecutive channel-pair resources (1 to hight12, 8 to hight1516) and 9
        // to car_back_type_aux; 0 and any other code give car_back_type_non.
        int strId = R.string.car_back_type_non;
        switch (carType) {
            case 0:
                strId = R.string.car_back_type_non;
                break;
            case 1:
                strId = R.string.car_back_type_hight12;
                break;
            case 2:
                strId = R.string.car_back_type_hight34;
                break;
            case 3:
                strId = R.string.car_back_type_hight56;
                break;
            case 4:
                strId = R.string.car_back_type_hight78;
                break;
            case 5:
                strId = R.string.car_back_type_hight910;
                break;
            case 6:
                strId = R.string.car_back_type_hight1112;
                break;
            case 7:
                strId = R.string.car_back_type_hight1314;
                break;
            case 8:
                strId = R.string.car_back_type_hight1516;
                break;
            case 9:
                strId = R.string.car_back_type_aux;
                break;
        }
        return strId;
    }

    /**
     * 判断是否为平板
     */
    @SuppressWarnings("deprecation")
    public static boolean isPad(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Size per axis in inches is pixels divided by dots per inch (float division, since xdpi
        // is a float), and the diagonal follows by Pythagoras: 1080x1920 px at 400 dpi gives 2.7
        // and 4.8 in, a diagonal of about 5.51, so not a pad.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        // 屏幕尺寸
        double screenInches = Math.sqrt(x + y);
        // 大于7尺寸则为Pad
        if (screenInches >= 7.0) {
            return true;
        }
        return false;
    }

    /**
     * 判断字符串中文占用的字符数
     */
    public static int getChineseLength(String validateStr) {
        // Each character in the range U+0391 to U+FFE5, which covers Greek, CJK and full-width
        // forms, counts 2, and every other character counts 1, so "a" plus one CJK ideograph gives
        // 3; null input throws NullPointerException.
        int valueLength = 0;
        String chinese = "[\u0391-\uFFE5]";
        /* 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1 */
        for (int i = 0; i < validateStr.length(); i++) {
            /* 获取一个字符 */
            String temp = validateStr.substring(i, i + 1);
            /* 判断是否为中文字符 */
            if (temp.matches(chinese)) {
                /* 中文字符长度为2 */
                valueLength += 2;
            } else {
                /* 其他字符长度为1 */
                valueLength += 1;
            }
        }
        return valueLength;
    }

    public static void main(String[] args) {
        try {
            System.out.println("start");

            String str = "212315:一18丁a丂七40";
            if (str.contains(":")) {
                str = str.substring(0, str.indexOf(":"));
            }
            System.out.println(str);

            byte[] tempBytes = str.getBytes("unicode");
            String unicode = new String(tempBytes,"unicode");
            String unicode2gbk = new String(unicode.getBytes("unicode"),"gbk");

            System.out.println(unicode2gbk);
            String s2 = new String(unicode2gbk.getBytes("gbk"),"unicode");
            System.out.println(s2);

            String s22 = new String(s2.getBytes("utf-8"),"utf-8");
            System.out.println(s22);

            System.out.println("end");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    private static void showByteArr(byte[] sjis, String s) {
        System.out.println(s);
        System.out.println("byte[] len=:" + sjis.length + "\n" + EncodingUtil.byteToHex(sjis));

    }

}
