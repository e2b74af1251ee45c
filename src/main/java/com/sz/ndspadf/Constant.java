/*
 * Holds the app-wide DSP settings: fixed frequency and Q lookup tables, product-name lists,
 * mutable range limits and BLE protocol byte codes and UUIDs. initConfig(name) is the single entry
 * point that sets the series flags from a device name and then derives LINE_NUM, FREQ_MAX_40k,
 * isPhaseSUBWF, presetCount and the Q, gain, delay and volume limits from them. The mutable
 * statics are only correct after initConfig has run for the connected device, and every reader
 * sees the same shared values. getQIndex maps a Q value onto the ascending list_Q table, and
 * MaxFreq reports the upper frequency bound picked by initConfig.
 */
package com.sz.ndspadf;

import java.util.Arrays;

public class Constant {

    public static final String LOCAL_SCENE_FILE_SUFFIX = ".lsc";

    public static final String LOG_TARGET_SUFFIX = "log";

    public static final float INCH_CM = 0.39370078f;
    public static final float SONIC_SPEED = 34.6f;
    public static final float SONIC_SPEED_MM = 346f;

    // XAiR series uses 17 nodes, others use 33 nodes 通道数
    public static int LINE_NUM = 17;
    public static final boolean ifShowLocalEffect = false;

    // 是否支持40k
    public static boolean FREQ_MAX_40k = false;

    /**
     * Axis labels that pair index-for-index with xValue_20k; both arrays have 28 entries, and an
     * empty string marks a grid point that gets no label text.
     */
    public static final String[] xLabel_20k = new String[]{
            "20Hz", "", "", "50Hz", "", "", "", "", "100Hz"/*9*/,
            "200Hz", "", "", "500Hz", "", "", "", "", "1KHz"/*18*/,
            "2KHz", "", "", "5KHz", "", "", "", "", "10KHz"/*27*/,
            "20KHz"};

    /**
     * Same labels as xLabel_20k plus two entries for 30000 and 40000, giving 30 entries to match
     * xValue_40k; the 30 kHz slot stays blank.
     */
    public static final String[] xLabel_40k = new String[]{
            "20Hz", "", "", "50Hz", "", "", "", "", "100Hz"/*9*/,
            "200Hz", "", "", "500Hz", "", "", "", "", "1KHz"/*18*/,
            "2KHz", "", "", "5KHz", "", "", "", "", "10KHz"/*27*/,
            "20KHz", "", "40KHz"/*30*/};

    /**
     * Frequency points in Hz: nine per decade from 20 to 10000, then 20000.
     */
    public static final float[] xValue_20k = {
            20, 30, 40, 50, 60, 70, 80, 90, 100,
            200, 300, 400, 500, 600, 700, 800, 900, 1000,
            2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000, 20000};

    /**
     * xValue_20k extended with 30000 and 40000 for devices where FREQ_MAX_40k is set.
     */
    public static final float[] xValue_40k = {
            20, 30, 40, 50, 60, 70, 80, 90, 100,
            200, 300, 400, 500, 600, 700, 800, 900, 1000,
            2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000, 20000,
            30000, 40000};

    /**
     * 均衡Q值列表,一共296个
     */
    public static final float[] list_Q = {
            .404f, .406f, .408f, .410f, .411f, .413f, .415f, .417f, .419f, .421f, .423f, .425f,
            .427f, .428f, .430f, .432f, .434f, .436f, .438f, .440f, .442f, .445f, .447f, .449f,
            .451f, .453f, .455f, .457f, .459f, .461f, .464f, .466f, .468f, .470f, .473f, .475f,
            .477f, .479f, .482f, .484f, .486f, .489f, .491f, .493f, .496f, .498f, .501f, .503f,
            .506f, .508f, .511f, .513f, .516f, .518f, .521f, .524f, .526f, .529f, .532f, .534f,
            .537f, .540f, .543f, .545f, .548f, .551f, .554f, .557f, .560f, .563f, .565f, .568f,
            .571f, .574f, .577f, .581f, .584f, .587f, .590f, .593f, .596f, .600f, .603f, .606f,
            .609f, .613f, .616f, .620f, .623f, .626f, .630f, .633f, .637f, .641f, .644f, .648f,
            .652f, .655f, .659f, .663f, .667f, .671f, .674f, .678f, .682f, .686f, .690f, .695f,
            .699f, .703f, .707f, .711f, .716f, .720f, .724f, .729f, .733f, .738f, .742f, .747f,
            .752f, .757f, .761f, .766f, .771f, .776f, .781f, .786f, .791f, .796f, .801f, .807f,
            .812f, .817f, .823f, .828f, .834f, .840f, .845f, .851f, .857f, .863f, .869f, .875f,
            .881f, .887f, .894f, .900f, .907f, .913f, .920f, .927f, .933f, .940f, .947f, .954f,
            .961f, .969f, .976f, .984f, .991f, .999f, 1.007f, 1.015f, 1.023f, 1.031f, 1.039f,
            1.047f, 1.056f, 1.064f, 1.073f, 1.082f, 1.091f, 1.100f, 1.109f, 1.119f, 1.128f,
            1.138f, 1.148f, 1.158f, 1.168f, 1.179f, 1.189f, 1.200f, 1.211f, 1.222f, 1.233f,
            1.245f, 1.256f, 1.268f, 1.280f, 1.293f, 1.305f, 1.318f, 1.331f, 1.344f, 1.358f,
            1.371f, 1.385f, 1.400f, 1.414f, 1.429f, 1.444f, 1.460f, 1.475f, 1.492f, 1.508f,
            1.525f, 1.542f, 1.559f, 1.577f, 1.596f, 1.614f, 1.633f, 1.653f, 1.673f, 1.693f,
            1.714f, 1.736f, 1.758f, 1.780f, 1.804f, 1.827f, 1.852f, 1.877f, 1.902f, 1.928f,
            1.955f, 1.983f, 2.012f, 2.041f, 2.071f, 2.102f, 2.134f, 2.167f, 2.201f, 2.236f,
            2.272f, 2.309f, 2.348f, 2.387f, 2.428f, 2.471f, 2.515f, 2.560f, 2.607f, 2.656f,
            2.707f, 2.759f, 2.814f, 2.871f, 2.930f, 2.992f, 3.056f, 3.123f, 3.193f, 3.266f,
            3.343f, 3.423f, 3.507f, 3.595f, 3.688f, 3.786f, 3.889f, 3.997f, 4.112f, 4.233f,
            4.320f, 4.499f, 4.645f, 4.800f, 4.966f, 5.144f, 5.336f, 5.541f, 5.764f, 6.004f,
            6.266f, 6.551f, 6.864f, 7.208f, 7.588f, 8.010f, 8.482f, 9.012f, 9.614f, 10.301f,
            11.094f, 12.019f, 13.112f, 14.424f, 16.027f, 18.031f, 20.608f, 24.043f, 28.852f
    };

    // 延时时间
    public static final float[] delayTimeArray = new float[]{0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 1f,
            1.5f, 2f, 2.5f, 3f, 3.5f, 4f, 4.5f, 5f, 5.5f, 6f, 6.5f, 7f, 7.5f, 8f, 8.5f, 9f, 9.5f, 10};

    ///////////////////////////////////////////////////////////////dsp配置表！！！
    public static boolean isFDSD = false; //  是否是FDSD系列 带频响效果
    public static boolean isND = false; //  是否是ND系列
    public static boolean isXQ = false; //  是否是XQ系列
    public static boolean is_XQ_DB = false; //  是否是XQ系列 (DB款)
    public static boolean isNodeNum15 = false; // 只显示15段滤波
    public static boolean isPhaseSUBWF = false;
    public static boolean isXAiR = false;  //  是否是XAir系列
    public static boolean isLINEAR = false; // 是否64段滤波
    public static boolean isQiYin = false;
    public static boolean isDDP = false;
    public static boolean isFHB = false;
    public static boolean isMH81 = false;
    public static boolean isZP_3548 = false;  // ZP-3548
    public static boolean isSF = false;  // SF-AB80.4
    ///////////////////////////////////////////////////////////////
    public static int presetCount = 6;

    /**
     * Each PRODUCTS_* list is matched by exact, case-sensitive string equality against the device
     * name in initConfig.
     */
    public static final String[] PRODUCTS_QIYIN = {"FD1214Q","FDSQ550A","FDSQ750A","FDSQ950A"};

    public static final String[] PRODUCTS_FDSD = {"FDSD270","FDSD370"};
    public static final String[] PRODUCTS_FHB = {"FHB160"};
    public static final String[] PRODUCTS_XQ = {"MOS-8 ADSP", "MOS-DSPAMP-10", "MOS-DSPAMP-12", "WDX-R800.8DSP"};
    /**
     * WDX-R800.8DSP also appears in PRODUCTS_XQ, so that name sets both isXQ and is_XQ_DB.
     */
    public static final String[] PRODUCTS_XQ_DB = {"WDX-R800.8DSP"};
    public static final String[] PRODUCTS_ND = {"ND481", "ND483","ND485", "DSP1"};

    public static final String[] PRODUCTS_XAiR = {"AX-4080", "X8DSP","CRX-DSP4X8-PRO1" };

    public static final String[] PRODUCTS_DDP = {"DDP1000", "DDP2100" };
    public static final String[] PRODUCTS_MH81 = {"MH81"};

    public static final String[] PRODUCTS_ZP_3548 = {"ZP-3548"};
    public static final String[] PRODUCTS_SF = {"SF-AB80.4"};

    /**
     * Default range limits. initConfig overwrites some of them for certain series; limits that no
     * branch touches keep whatever value they already hold.
     */
    public static float MIN_FREQ_VALUE = 20;
    /**
     * MIN_Q_VALUE and MAX_Q_VALUE start at the first and last entries of list_Q.
     */
    public static float MIN_Q_VALUE = .404f;
    public static float MAX_Q_VALUE = 28.852f;
    public static float MIN_GAIN_VALUE = -20;
    public static float MAX_GAIN_VALUE = 20;
    public static float MAX_DELAY_MS_VALUE = 20000f;
    public static int MAX_MAIN_VOL_VALUE = 66;
    public static int MIN_MAIN_VOL_VALUE = 0;
    public static int MAX_CH_VOL_VALUE = 60;
    public static int MIN_CH_VOL_VALUE = 0;

    /**
     * Returns 40000 when FREQ_MAX_40k is set, otherwise 20000, so it follows the last initConfig
     * call.
     */
    public static float MaxFreq() {
        return FREQ_MAX_40k ? 40000 : 20000;
    }

    /**
     * Every series flag is reassigned on each call, so an unknown name clears them all and leaves
     * LINE_NUM at 33 with a 20 kHz maximum. Because the assignments are independent, a name can
     * set more than one flag.
     */
    public static void initConfig(String name) {
        isMH81 = Arrays.asList(PRODUCTS_MH81).contains(name);
        isFDSD = Arrays.asList(PRODUCTS_FDSD).contains(name);
        isXQ = Arrays.asList(PRODUCTS_XQ).contains(name);
        isQiYin = Arrays.asList(PRODUCTS_QIYIN).contains(name);
        isND = Arrays.asList(PRODUCTS_ND).contains(name);
        isXAiR = Arrays.asList(PRODUCTS_XAiR).contains(name);
        isDDP = Arrays.asList(PRODUCTS_DDP).contains(name);
        isFHB = Arrays.asList(PRODUCTS_FHB).contains(name);
        isZP_3548 = Arrays.asList(PRODUCTS_ZP_3548).contains(name);
        is_XQ_DB = Arrays.asList(PRODUCTS_XQ_DB).contains(name);
        isSF = Arrays.asList(PRODUCTS_SF).contains(name);
        // XAiR devices get 15-segment display and 17 nodes; every other name gets 33 nodes.
        isNodeNum15 = isXAiR;
        LINE_NUM = isXAiR ? 17 : 33;
        // 最大频率
        FREQ_MAX_40k = isFDSD || isDDP || isND || isMH81;
        // 是否相位设置
        isPhaseSUBWF = isFDSD || isND || isFHB || isMH81 || isQiYin;
        // 品牌配置参数
        if (isXAiR) {
            // XAiR limits are negative-range volumes, for example main volume -53..0 and channel
            // volume -33..9, in place of the default 0..66 and 0..60.
            presetCount = 3;
            MIN_Q_VALUE =0.6f;
            MAX_Q_VALUE =9.9f;
            MIN_GAIN_VALUE = -12f;
            MAX_GAIN_VALUE = 12f;
            MAX_DELAY_MS_VALUE = 30346.82f;
            MAX_MAIN_VOL_VALUE = 0;
            MIN_MAIN_VOL_VALUE = -53;
            MAX_CH_VOL_VALUE = 9;
            MIN_CH_VOL_VALUE = -33;
        }
        // 品牌配置特殊参数
        if(isQiYin){
            MAX_DELAY_MS_VALUE = 25000f;
            MIN_GAIN_VALUE = -18f;
            MAX_GAIN_VALUE = 18f;
        }
        // FDSD, ND and FHB share the ±18 gain range with QiYin but keep the current delay limit.
        if(isFDSD || isND ||isFHB){
            MIN_GAIN_VALUE = -18f;
            MAX_GAIN_VALUE = 18f;
        }

    }

    /**
     * 查找Q值在数组中的位置
     */
    public static int getQIndex(float current_Q) {
        // Returns the index of an exact match, or else the first entry above current_Q. middle_Q
        // trails one step behind i so that the value can be bracketed. For example, 0.405 is not
        // an entry, so at i=1 the bracket 0.404 < 0.405 < 0.406 yields 1 (it rounds up). A value
        // below 0.404, or above 28.852, never meets either test, so index stays 0. The bracket
        // test needs list_Q to stay in ascending order.
        int index = 0;
        float middle_Q = list_Q[0];
        for (int i = 0; i < list_Q.length; i++) {
            // Exact float equality only matches values that are bit-identical to a table entry;
            // any other value falls through to the bracket test.
            if (current_Q == list_Q[i]) {
                index = i;
                break;
            } else {
                if (middle_Q < current_Q && list_Q[i] > current_Q) {
                    index = i;
                    break;
                } else {
                    middle_Q = list_Q[i];
                }
            }
        }
        return index;
    }


    //region product config ByteValue

    /**
     * 蓝牙线控协议
     */
    public static final byte BLE_PROTOCOL_HEAD_1 = 0x55;
    /**
     * Protocol command bytes. Each *_BACK code, and BLE_AUTH_RESULT, is its request code with the
     * high bit set, for example 0x04 and 0x84. The (byte) casts are needed because values of 0x80
     * and above do not fit a signed byte literal.
     */
    public static final byte BLE_PROTOCOL_HEAD_2 = (byte) 0xAA;
    public static final byte BLE_PROTOCOL_RETURN_SUCCESS = 0x01;

    public static final byte BLE_AUTH_GET_RANDOM = 0x01;
    public static final byte BLE_AUTH_GET_RANDOM_BACK = (byte) 0x81;
    public static final byte BLE_AUTH = 0x02;
    public static final byte BLE_AUTH_RESULT = (byte) 0x82;
    public static final byte BLE_PLAY_STATE = (byte) 0x83;
    public static final byte BLE_PLAY_CONTROL = 0x03;
    public static final byte BLE_CHANGE_INPUT_SOURCE = 0x04;
    public static final byte BLE_CHANGE_INPUT_SOURCE_BACK = (byte) 0x84;
    public static final byte BLE_SET_VOLUME = 0x05;
    public static final byte BLE_SET_VOLUME_BACK = (byte) 0x85;
    public static final byte BLE_GET_SONG_TRACK = 0x06;
    public static final byte BLE_GET_SONG_TRACK_BACK = (byte) 0x86;
    public static final byte BLE_PLAY_SONG = 0x07;
    public static final byte BLE_PLAY_SONG_BACK = (byte) 0x87;
    public static final byte BLE_GET_COUNT= 0x08;
    public static final byte BLE_GET_COUNT_BACK = (byte) 0x88;
    public static final byte BLE_GET_USB_STATE= 0x09;
    public static final byte BLE_GET_USB_STATE_BACK = (byte) 0x89;
    public static final byte BLE_GET_BT_STATE = 0x0A;
    public static final byte BLE_GET_BT_STATE_BACK = (byte) 0x8A;
    public static final byte BLE_GET_BT_LIST_MD5 = 0x0C;
    public static final byte BLE_GET_BT_LIST_MD5_BACK = (byte) 0x8C;

    /**
     * Two BLE services are defined, each followed by the characteristic UUIDs used with it.
     */
    public static final String DEVICE_SERVICE_UUID1 = "000000ff-0000-1000-8000-00805f9b34fb";
    public static final String DEVICE_CHARACTERISTIC_UUID_CODE1 = "0000ff01-0000-1000-8000-00805f9b34fb";

    public static final String DEVICE_SERVICE_UUID = "000000fe-0000-1000-8000-00805f9b34fb";
    public static final String DEVICE_CHARACTERISTIC_UUID_AUTH = "0000fe01-0000-1000-8000-00805f9b34fb";
    public static final String DEVICE_CHARACTERISTIC_UUID_CODE = "0000fe02-0000-1000-8000-00805f9b34fb";

    //endregion


}
