/*
 * Checks a removable storage card by finding a mounted or shared removable volume, then writing
 * and reading back a test file on it. Results, test counts and fault advice for the "sd" item go
 * to the detect result saver. checkStorage calls testSdCard, which gets the volume state through
 * getExternalStorageState(true). That call also stores the volume's mount path in mSdPath, and
 * sdTest builds its file path from that field, so sdTest must only run after a successful lookup.
 * The private result enum is mapped to -1, 0 or 1 for callers.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.huawei.android.os.storage.StorageManagerEx;
import com.huawei.android.os.storage.StorageVolumeEx;
import com.huawei.libcore.io.ExternalStorageFile;

import java.io.File;

/**
 * sdcard检测
 *
 */
public class SdcardDetection {
    /**
     * class tag
     */
    private static final String TAG = "SdcardDetection";

    /**
     * Directory under the volume root that holds the test file; it is removed afterwards only if
     * this test created it.
     */
    private static final String HUAWEI_DIR = "Huawei";

    // flag of detects identify
    private int mDetectFlag;

    // context
    private Context mContext;

    /**
     * Mount point of the chosen volume, written by getExternalStorageState and read by sdTest; it
     * stays null when no matching volume is found, and sdTest is then not reached.
     */
    private String mSdPath = null;

    // result enum
    private enum SdCardResult {
        /**
         * Internal outcome of one check; checkStorage turns it into the integer callers see.
         */
        RESULT_OK, MEDIA_SHARED, CARD_NOT_MOUNT, WRITE_FAIL, READ_FAIL
    }

    private static final String FILE_NAME = "ddt_test_file.txt";

    /**
     * constructor
     *
     * @param context ctx
     */
    public SdcardDetection(Context context, int detectFlag) {
        mContext = context;
        mDetectFlag = detectFlag;
    }

    /**
     * sdcard检测
     *
     * @return int
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public int checkStorage() {
        Log.i(TAG, "check SDCard");
        // Serializes checks on one instance, because a check writes mSdPath and then reads it.
        synchronized (this) {
            SdCardResult result = testSdCard();
            // CARD_NOT_MOUNT gives -1 and RESULT_OK gives 0; MEDIA_SHARED, WRITE_FAIL and
            // READ_FAIL all fall to the default and give 1.
            switch (result) {
                case CARD_NOT_MOUNT:
                    return -1;
                case RESULT_OK:
                    return 0;
                default:
                    // shared, write or read failure
                    return 1;
            }
        }

    }

    /**
     * sd卡检测
     *
     * @return SdCardResult
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private SdCardResult testSdCard() {
        String externalStorageState = getExternalStorageState(true);
        SdCardResult result;
        // A mounted state goes on to the file test. A shared state returns MEDIA_SHARED without
        // saving any result. Any other state, including the MEDIA_REMOVED returned when no
        // removable volume matches, records -1 and fault advice.
        if (!Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            if (Environment.MEDIA_SHARED.equals(externalStorageState)) {
                Log.i(TAG, "sd card is present and shared via USB mass storage");
                result = SdCardResult.MEDIA_SHARED;
            } else {
                Log.i(TAG, "sd card is not mounted");
                // Records -1 for the "sd" item, then attaches the not-mounted fault and advice ids
                // and saves the module as failed.
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("sd", -1);

                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("sd", "843001001",
                                "543001001",
                                3);
                ModuleInfo.save(new ModuleInfo(null, "sd", "HW_FAIL"));

                result = SdCardResult.CARD_NOT_MOUNT;
            }
        } else {
            result = sdTest();
        }
        return result;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private String getExternalStorageState(boolean volume) {
        // With volume false the primary external storage is used instead; testSdCard always passes
        // true, so this branch is not taken here.
        if (!volume) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                mSdPath = Environment.getExternalStorageDirectory().getPath();
            }
            return Environment.getExternalStorageState();
        } else {
            StorageManager storageManager = null;
            Object object = mContext.getSystemService(Context.STORAGE_SERVICE);
            if (object instanceof StorageManager) {
                storageManager = (StorageManager) object;
            }
            // Only removable volumes are examined, in list order. The first one whose state is
            // MOUNTED or SHARED supplies mSdPath and the returned state.
            for (StorageVolume item : StorageManagerEx.getVolumeList(storageManager)) {
                if (item.isRemovable()) {
                    String mountPointPath = StorageVolumeEx.getPath(item);
                    String state = StorageManagerEx.getVolumeState(storageManager, mountPointPath);
                    Log.i(TAG, state);
                    if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_SHARED.equals(state)) {
                        mSdPath = StorageVolumeEx.getPath(item);
                        return state;
                    }
                }
            }
            // No removable volume was mounted or shared, so testSdCard treats the card as not
            // mounted.
            return Environment.MEDIA_REMOVED;
        }
    }

    /**
     * sd卡检测
     *
     * @return SdCardResult
     */
    private SdCardResult sdTest() {
        // Joins the mount path, HUAWEI_DIR and FILE_NAME with Constants.SEPARATOR.
        String filePathName = mSdPath + Constants.SEPARATOR + HUAWEI_DIR + Constants.SEPARATOR + FILE_NAME;
        Log.i(TAG, "sd card test");
        File writeFyle = new ExternalStorageFile(filePathName);
        // A path without a parent counts as a write failure, and the write is never tried.
        if (writeFyle.getParentFile() == null) {
            writeSdcardFailFault();
            return SdCardResult.WRITE_FAIL;
        }
        // Read before the write creates anything, so cleanup can tell whether the test created the
        // directory.
        boolean isParentExist = writeFyle.getParentFile().exists();
        // Counts one test run for "sd" before the write and read outcomes are recorded.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateTimesOfTestItem("sd");
        if (!Utils.isFileWriteTest(filePathName)) {
            Log.i(TAG, "sd card write fail");
            writeSdcardFailFault();
            return SdCardResult.WRITE_FAIL;
        } else {
            // A read failure records result 1 with the read-fault advice; the test file is not
            // deleted on this path.
            if (!Utils.isFileReadTest(filePathName)) {
                Log.i(TAG, "sd card read fail");
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("sd", 1);

                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("sd", "843001003",
                                "543001003",
                                1);
                return SdCardResult.READ_FAIL;
            } else {
                // On success the test file is deleted, and its directory too if it did not exist
                // before the write.
                Utils.deleteFiles(writeFyle);
                if (!isParentExist) {
                    FileUtils.deleteDirOrFile(writeFyle.getParentFile());
                }
                return SdCardResult.RESULT_OK;
            }
        }
    }

    /**
     * write sdcard fail
     */
    private void writeSdcardFailFault() {
        // Shared by both write-failure paths: records result 1 with the write-fault ids.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("sd",
                1);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice("sd", "843001002",
                        "543001002", 1);
    }


}
