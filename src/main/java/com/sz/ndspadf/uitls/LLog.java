/*
 * Static logging helpers that format a message, send it to Android Log at a chosen level and
 * append it to a text file named after the day in the app's external files directory. Every public
 * method ends in the synchronized Writelog, which does nothing unless LOG_SWITCH is on, and that
 * follows the debug build flag. While file writing is on, each call first removes the file dated
 * SDCARD_LOG_FILE_SAVE_DAYS days back and then appends the line to today's file. The shared
 * SimpleDateFormat instances are used only under the class lock taken by Writelog and delFile.
 */
package com.sz.ndspadf.uitls;

import android.util.Log;

import com.sz.ndspadf.BuildConfig;
import com.sz.ndspadf.MyApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class LLog {

    private static char LOG_TYPE = 'v';
    private static Boolean LOG_SWITCH = BuildConfig.DEBUG;// 日志总开关
    private static Boolean LOG_WRITE_TO_FILE = true;// 日志写入文件开关
    private static int SDCARD_LOG_FILE_SAVE_DAYS = 30;// 日志文件的最多保存天数
    private static String LOGFILENAME = ".txt";// 日志文件后缀
    public static String LOG_PATH_SDCARD_DIR = "/sdcard/acme_log/";
    private static SimpleDateFormat LogSdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS");// 日志的输出格式
    private static SimpleDateFormat logfile = new SimpleDateFormat("yyyyMMdd");// 日志文件格式



    public static void w(String tag, String text) {
        Writelog(tag, text, 'w');
    }

    /**
     * The tag is folded into the message text and logged under the tag "log": e("Ble", "hello")
     * gives "Ble [hello]" at debug level.
     */
    public static void e(String tag,String text){
        E(tag,text);
    }

    /**
     * The params are printed as an array after the text, so E("rssi", -60) gives "rssi [-60]", and
     * with no params "text []". E logs at debug level; EE is the error-level form.
     */
    public static void E(String text, Object... param) {
        Writelog("log", String.format("%s %s", text, Arrays.toString(param)), 'd');
    }

    public static void EE(String text, Object... param) {
        Writelog("log", String.format("%s %s", text, Arrays.toString(param)), 'e');
    }

    public static void D(String text, Object... param) {
        Writelog("log", String.format("%s %s", text, Arrays.toString(param)), 'd');
    }

    public static void V(String text, Object... param) {
        Writelog("log", String.format("%s %s", text, Arrays.toString(param)), 'v');
    }

    public static void I(String text, Object... param) {
        Writelog("log", String.format("%s %s", text, Arrays.toString(param)), 'i');
    }

    /**
     * The only formatted variant that keeps the caller's tag.
     */
    public static void E2(String tag, String text, Object... param) {
        Writelog(tag, String.format("%s %s", text, Arrays.toString(param)), 'e');
    }

    /**
     * With no params, e("x") logs "x []".
     */
    public static void e(String text) {
        E(text);
    }

    public static void d(String tag, String text) {
        D(tag, text);
    }

    /**
     * The string "log" becomes the message text here, so d("hi") logs "log [hi]" under the tag
     * "log".
     */
    public static void d(String text) {
        D("log", text);
    }

    public static void i(String tag, String text) {
        I(tag, text);
    }

    public static void v(String tag, String text) {
        V(tag, text);
    }

    /**
     * 根据tag, msg和等级，输出日志
     */
    private static synchronized void Writelog(String tag, String msg, char level) {
        // 获得当前时间
        Date date = new Date();
        if (LOG_SWITCH) {
            // Any level character other than i, e, w or d falls through to verbose.
            if ('i' == level) {
                Log.i(tag, msg);
            } else if ('e' == level) {
                Log.e(tag, msg);
            } else if ('w' == level) {
                Log.w(tag, msg);
            } else if ('d' == level) {
                Log.d(tag, msg);
            } else {
                Log.v(tag, msg);
            }

            if (LOG_WRITE_TO_FILE) {
                // Runs on every logged line, so each call costs an exists check on the expiry
                // file.
                delFile();// 先删除以前的日志文件
                String mylogtype = level + "";
                writeLogtoFile(date, mylogtype, tag, msg);// 写入今天的日志文件
            }
        }
    }

    /**
     * 打开日志文件并写入日志
     **/
    private static void writeLogtoFile(Date date, String mylogtype,
                                       String tag, String text) {// 新建或打开日志文件
        // The file name is the date as yyyyMMdd plus ".txt", one file per calendar day; each line
        // is the millisecond timestamp, the level character, the tag and the text, joined by
        // spaces.
        String needWriteFiel = logfile.format(date);
        String needWriteMessage = LogSdf.format(date) + " " + mylogtype + " "
                + tag + " " + text;
        File externalFilesDir = MyApplication.getContext().getExternalFilesDir(null);
        File file = new File(externalFilesDir,needWriteFiel + LOGFILENAME);
        // Opened in append mode and closed after every line, even a failed one, so each day's file
        // grows line by line. Only IOException is caught here.
        try (FileWriter filerWriter = new FileWriter(file, true);
             BufferedWriter bufWriter = new BufferedWriter(filerWriter)) {
            bufWriter.write(needWriteMessage);
            bufWriter.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定的日志文件
     **/
    public static synchronized void delFile() {// 删除日志文件
        // Only the single file dated exactly SDCARD_LOG_FILE_SAVE_DAYS days back is removed.
        String needDelFiel = logfile.format(getDateBefore());
        File externalFilesDir = MyApplication.getContext().getExternalFilesDir(null);
        File file = new File(externalFilesDir, needDelFiel + LOGFILENAME);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 得到现在时间前的几天日期，用来得到需要删除的日志文件名
     **/
    private static Date getDateBefore() {
        Date nowtime = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(nowtime);
        // Calendar is lenient, so a day number below 1 rolls back into earlier months: day 5 minus
        // 30 gives -25, which resolves to a day in the previous month.
        now.set(Calendar.DATE, now.get(Calendar.DATE)
                - SDCARD_LOG_FILE_SAVE_DAYS);
        return now.getTime();
    }
}
