/*
 * Singleton helper for file I/O used by the calibration flow: it copies raw resources to storage,
 * deletes config files, and reads RGB sensor values from a device node. getRGBData sends a request
 * by writing "3" to the node, reads back the last line, splits it on commas and turns each field
 * into an int by stripping every character that is not a digit.
 */
package com.huawei.environment.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CalibrationDataUtil {

    private Context context;

    public static CalibrationDataUtil calibrationDataUtil;

    /**
     * Default sensor node; setRgbDataFilePath replaces it for all later reads.
     */
    private String rgbDataFilePath = "/sys/class/sensors/als_sensor/als_calibrate_under_tp";

    private CalibrationDataUtil(Context context) {
        this.context = context;
    }

    public static CalibrationDataUtil getInstance(Context context) {
        synchronized (CalibrationDataUtil.class) {
            if (calibrationDataUtil == null) {
                calibrationDataUtil = new CalibrationDataUtil(context);
            }
        }
        return calibrationDataUtil;
    }

    public void setRgbDataFilePath(String filePath) {
        this.rgbDataFilePath = filePath;
    }

    public String copyToSDCard(String filePath, String copyFileName, int rawFile)
            throws Throwable {
        InputStream is = context.getResources().openRawResource(rawFile);
        File file = new File(filePath, copyFileName);
        // An existing file is deleted here, and the FileOutputStream below creates it again, so
        // the copy always replaces old content.
        if (file.exists()) {
            file.delete();
        } else {
            file.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(file);

        byte[] buffer = new byte[10];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int count = 0;

        // The whole resource is collected in memory 10 bytes at a time, then written in one call.
        while ((count = is.read(buffer)) != -1) {
            baos.write(buffer, 0, count);
        }
        byte[] bytes = baos.toByteArray();
        fos.write(bytes);

        baos.close();
        is.close();
        fos.flush();
        fos.close();
        return file.getAbsolutePath();
    }

    /**
     * 删除数据
     *
     * @param dataPath 数据文件路径
     */
    public void deleteConData(String dataPath) {
        File file = new File(dataPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns null when the node cannot be read or yields an empty line. For "12,-5,3.5" the
     * result is [12, 5, 35], because getInt drops the minus sign and the decimal point.
     */
    public int[] getRGBData() {
        String readRes = read();
        if (!TextUtils.isEmpty(readRes)) {
            String[] res = readRes.split(",");
            int[] rgbData = new int[res.length];
            for (int iIndex = 0; iIndex < res.length; iIndex++) {
                rgbData[iIndex] = getInt(res[iIndex]);
            }
            return rgbData;
        }
        return null;
    }

    /**
     * Read the specified file
     */
    private String read() {
        try {
            String filePath = rgbDataFilePath;
            // 发送获取rgb数据指令
            write(filePath, "3");

            FileReader fr = new FileReader(filePath);
            BufferedReader localBufferedReader = new BufferedReader(fr);
            String line = null;
            String temp = null;
            // Only the last line read is kept; a file with no lines returns null.
            while ((temp = localBufferedReader.readLine()) != null) {
                if (temp != null) {
                    line = temp;
                }
            }
            fr.close();
            localBufferedReader.close();
            return line;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Write specified file
     */
    private void write(String filePath, String value) {
        // IOExceptions are ignored, so the caller gets no sign that the write failed.
        try {
            FileWriter fwriter = new FileWriter(filePath);
            BufferedWriter out = new BufferedWriter(fwriter);
            out.write(value + "");
            out.close();
            fwriter.close();
        } catch (IOException e) {
        }
    }

    /**
     * A field with no digits leaves "" and yields 0. Long digit runs overflow and Integer.valueOf
     * throws NumberFormatException.
     */
    private int getInt(String str) {
        String result = "";
        if (!TextUtils.isEmpty(str)) {
            Pattern p = Pattern.compile("[^0-9]");
            Matcher m = p.matcher(str);
            // 去掉所有非数字字符
            result = m.replaceAll("").trim();
            if (!TextUtils.isEmpty(result)) {
                return Integer.valueOf(result);
            }
        }
        return 0;
    }
}
