/*
 * Reads a binary deletion log from the first of three fixed paths that exists and turns each entry
 * into a PictureLostRecord. analyseLogFile skips a 28-byte header and reads 96-byte entries. For
 * each entry, parseRecord calls parseCommonPart and then reads the trailing fields, dropping
 * entries whose operation bits are not delete. improveData then fills in the full package name,
 * asking PackageManager only for records not marked complete. I/O failures are logged and end in a
 * shorter or empty list.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.picture.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Obtain recover log file
 *
 */
public class ObtainLostLog {
    private static final String PATH_UNDER_EMUI8 = "/log/log/unrmd.log";

    private static final String PATH_ABOVE_EMUI8 = "/log/unrmd/unrmd.log";

    private static final String PATH_EMUI5 = "/log/unrm_file.log";

    private static final String TAG = "ObtainLostLog";

    private static final String CHARSET_NAME = "UTF-8";

    /**
     * 32 bytes so one buffer fits both the 28-byte header and the widest field, the 32-byte album
     * name.
     */
    private static final int BUFFER_LEN_32 = 32;

    /**
     * Entry layout: flags 1, album name 32, three name fields of 16 each and delete time 8, for 89
     * bytes. Then come either 7 reserved bytes, or depth 1, count 4, type 1 and one last byte;
     * both forms total ENTRY_SIZE 96.
     */
    private static final int HEADER_SIZE = 28;

    private static final int ENTRY_SIZE = 96;

    private static final int FLAGS_SIZE = 1;

    private static final int DELETE_NAME_SIZE = 32;// photo album name

    private static final int PPCOMM_SIZE = 16;// third apk package name

    private static final int PCOMM_SIZE = 16;// process name

    private static final int COMM_SIZE = 16;// parent process name

    private static final int DELETE_TIME_SIZE = 8;// delete time

    private static final int FILE_DEPTH_SIZE = 1;

    private static final int DEL_NUM_SIZE = 4;

    private static final int FILE_TYPE = 1;

    private static final int RESERVED_EMUI9_SIZE = 1;

    private static final int RESERVED_SIZE = 7;

    private static final double SUPPORT_EMUI_VERSION = 9.0;

    /**
     * Keeps the two low bits of the last entry byte; 0 means delete, and any other value drops the
     * entry.
     */
    private static final int OPERATE_TYPE_MASK = 3;

    private static final int OPERATE_TYPE_DELETE = 0;

    private static final int BUFFER_LEN_8 = 8;

    private static final int INIT_CAPACITY = 50;

    /**
     * Returns a stream for the first path that exists. If that path cannot be opened, the result
     * is empty and the later paths are not tried.
     */
    private Optional<FileInputStream> getFileContent() {
        File file = new File(PATH_ABOVE_EMUI8);
        if (!file.exists()) {
            Log.d(TAG, "Above emui8 file not exists");
        } else {
            return getFileInputStream(file);
        }
        file = new File(PATH_UNDER_EMUI8);
        if (!file.exists()) {
            Log.d(TAG, "Under emui8 file not exists");
        } else {
            return getFileInputStream(file);
        }
        file = new File(PATH_EMUI5);
        if (!file.exists()) {
            Log.d(TAG, "emui5 file not exists.");
            return Optional.empty();
        } else {
            return getFileInputStream(file);
        }
    }

    private Optional<FileInputStream> getFileInputStream(File file) {
        try {
            return Optional.of(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Can not find file");
        }
        return Optional.empty();
    }

    /**
     * Returns true, so parseRecord reads the depth, count and type fields and a 1-byte reserved
     * value.
     */
    private boolean hasDelNum() {
        return true;
    }

    /**
     * get full package name for app
     * @param record record whose full package name is set
     * @param context context used to query the package manager
     */
    private void setCompletePacakgeNames(PictureLostRecord record, Context context) {
        String fulpackageName = getCompletePacakgeName(context, record.getThirdApkPackageName());
        record.setFullPackageName(NullUtil.isNull(fulpackageName) ? null : fulpackageName);
    }

    /**
     * get Pacakge Name by name
     * @param context context used to query the package manager
     * @param packageName package or process name from the log
     * @return installed package name, or the name cut at the first colon
     */
    private String getCompletePacakgeName(Context context, String packageName) {
        // PACKAGE_RM is returned with no lookup. Other names are cut at the first colon, so
        // "com.example.app:remote" becomes "com.example.app". The package manager's name is
        // returned if that package is installed; otherwise the cut name is returned.
        if (PictureConstants.PACKAGE_RM.equals(packageName)) {
            return packageName;
        }
        String processName = PictureLostUtils.compriseProcessName(packageName);
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            applicationInfo = packageManager.getApplicationInfo(processName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (applicationInfo == null) {
            return processName;
        } else {
            return applicationInfo.packageName;
        }
    }

    private PictureLostRecord improveData(PictureLostRecord record, Context context) {
        // Records marked complete, or with no package name, get ppProcess + getPprocess() + the
        // third name joined together; the rest are resolved through the package manager.
        // analyseLogFile marks every record complete before parsing.
        if (record.getThirdApkPackageName() == null || record.isCompletePackageName()) {
            record.setFullPackageName(record.getPpProcess() + record.getPprocess()
                    + record.getThirdApkPackageName());
        } else {
            setCompletePacakgeNames(record, context);
        }
        return record;
    }

    /**
     * get all lost log by recovering file
     * @return list of parsed records
     */
    public List<PictureLostRecord> analyseLogFile(Context context) {
        List<PictureLostRecord> list = new ArrayList<PictureLostRecord>(INIT_CAPACITY);
        FileInputStream inputStream = getFileContent().orElse(null);
        if (inputStream == null) {
            Log.d(TAG, "analyseLogFile: stream is null");
            return list;
        }
        try {
            // available() is taken as the file length, so the number of entries read is the bytes
            // after the header divided by 96, rounded up.
            int fileLen = inputStream.available();
            byte[] buffer = new byte[BUFFER_LEN_32];
            byte[] entryBuffer = new byte[ENTRY_SIZE];
            int currentSize = HEADER_SIZE;
            // The header is only consumed; its bytes are never parsed. If this read returns 0 or
            // -1, no entries are read.
            int readedBytes = inputStream.read(buffer, 0, HEADER_SIZE);

            if (readedBytes > 0) {
                // Example: fileLen 220 gives currentSize 28, 124 and then 220, so two entries are
                // read. With fileLen 200 the second pass reads only 76 bytes and skips that entry.
                while (currentSize < fileLen) {
                    PictureLostRecord record = new PictureLostRecord();
                    record.setIsCompletePackageName(true);
                    readedBytes = inputStream.read(entryBuffer, 0, ENTRY_SIZE);
                    if (readedBytes >= ENTRY_SIZE) {
                        Optional<PictureLostRecord> recordOptional = parseRecord(record, entryBuffer, context);
                        if (!recordOptional.isPresent()) {
                            Log.e(TAG, "record is null.");
                        } else {
                            list.add(recordOptional.get());
                        }
                    }

                    // Advances by a full entry even when the read was short or the record was
                    // dropped, so the loop always ends.
                    currentSize += ENTRY_SIZE;
                }
                Log.d(TAG, "parseFile: while ------->:" + currentSize);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "No such file, please check! ");
        } catch (IOException e) {
            Log.e(TAG, "IOException ");
        } finally {
            FileUtil.closeStream(inputStream);
        }

        return list;
    }

    /**
     * Returns the offset just past the shared fields, which is 89 when posInData is 0, or -1 if
     * UTF-8 decoding fails. targetBuffer is reused, and each string decodes only its own field
     * length, so leftover album-name bytes do not reach the 16-byte fields.
     */
    private int parseCommonPart(PictureLostRecord record, final byte[] buffer, int posInData,
            final byte[] targetBuffer) {
        try {
            System.arraycopy(buffer, posInData, targetBuffer, 0, FLAGS_SIZE);
            // The byte is sign-extended, so flags range from -128 to 127.
            record.setFlags(targetBuffer[0]);

            posInData += FLAGS_SIZE;
            System.arraycopy(buffer, posInData, targetBuffer, 0, DELETE_NAME_SIZE);
            // trim also strips NUL padding, because String.trim removes every leading and trailing
            // character up to U+0020.
            record.setPhotoAlbumName((new String(targetBuffer, 0, DELETE_NAME_SIZE,
                    CHARSET_NAME)).trim());// photo album name

            posInData += DELETE_NAME_SIZE;
            System.arraycopy(buffer, posInData, targetBuffer, 0, PPCOMM_SIZE);
            record.setThirdApkPackageName((new String(targetBuffer, 0, PPCOMM_SIZE,
                    CHARSET_NAME)).trim());// third apk package name

            posInData += PPCOMM_SIZE;
            System.arraycopy(buffer, posInData, targetBuffer, 0, PCOMM_SIZE);
            record.setPprocess((new String(targetBuffer, 0, PCOMM_SIZE, CHARSET_NAME).trim()));// process name

            posInData += PCOMM_SIZE;
            System.arraycopy(buffer, posInData, targetBuffer, 0, COMM_SIZE);
            record.setPpProcess((new String(targetBuffer, 0, COMM_SIZE, CHARSET_NAME).trim()));// parent process name

            posInData += COMM_SIZE;
            // A separate 8-byte array, because byteArrayToLong reads exactly eight bytes from the
            // offset.
            byte[] deleteTimeByte = new byte[BUFFER_LEN_8];
            System.arraycopy(buffer, posInData, deleteTimeByte, 0, DELETE_TIME_SIZE);
            record.setDeleteTime(PictureLostUtils.byteArrayToLong(deleteTimeByte, 0));// delete time

            posInData += DELETE_TIME_SIZE;
        } catch (UnsupportedEncodingException encodingException) {
            Log.e(TAG, "parseCommonPart, UnsupportedEncodingException");
            return -1;
        }

        return posInData;
    }

    /**
     * parse record of recovered file
     * @param record record to fill
     * @param buffer entry bytes
     * @param context context used to resolve package names
     * @return File Record
     */
    private Optional<PictureLostRecord> parseRecord(PictureLostRecord record,
            final byte[] buffer, Context context) {
        int reserveSize = RESERVED_SIZE;
        int randomOffset = 0;
        byte[] tmpBuffer = new byte[BUFFER_LEN_32];

        randomOffset = parseCommonPart(record, buffer, randomOffset, tmpBuffer);
        if (randomOffset == -1) {
            Log.d(TAG, "parse common fail, return");
            return Optional.empty();
        }

        if (hasDelNum() == true) {
            System.arraycopy(buffer, randomOffset, tmpBuffer, 0, FILE_DEPTH_SIZE);
            record.setFileDepth(tmpBuffer[0]);// file depth

            randomOffset += FILE_DEPTH_SIZE;
            byte[] delNumByte = new byte[DEL_NUM_SIZE];
            System.arraycopy(buffer, randomOffset, delNumByte, 0, DEL_NUM_SIZE);
            // Read in the device's native byte order by byteArrayToInt.
            record.setCount(PictureLostUtils.byteArrayToInt(delNumByte, 0));// delete number

            randomOffset += DEL_NUM_SIZE;
            System.arraycopy(buffer, randomOffset, tmpBuffer, 0, FILE_TYPE);
            record.setFileType(tmpBuffer[0]);// file type

            randomOffset += FILE_TYPE;

            // After the type field randomOffset is 95, the entry's last byte. That byte is checked
            // here and then copied as the 1-byte reserved value.
            if ((buffer[randomOffset] & OPERATE_TYPE_MASK) != OPERATE_TYPE_DELETE) {
                return Optional.empty();
            }
            reserveSize = RESERVED_EMUI9_SIZE;
        }

        // The unused bytes stay zero, so on a little-endian device a 1-byte reserved field becomes
        // that byte as an unsigned 0 to 255.
        byte[] reservedByte = new byte[BUFFER_LEN_8];
        System.arraycopy(buffer, randomOffset, reservedByte, 0, reserveSize);
        record.setReserved(PictureLostUtils.byteArrayToLong(reservedByte, 0));
        // improveData changes the record in place, so its return value is not needed.
        improveData(record, context);
        return Optional.of(record);
    }

}
