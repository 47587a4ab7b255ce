/*
 * Records microphone audio to a file on a background thread and adds a WAV header when recording
 * stops, and separately writes route test audio to WAV files. start stores the target file and
 * hands an AudioRecordRunnable to a shared thread pool; the runnable sets RECORDING and loops
 * reading PCM until mState changes or the file reaches the size cap. stopRecord, called from
 * another thread or from the loop itself, sets STOP; this ends the loop and leads to the header.
 * The class also builds file names under the log directory's audio folder and decides whether
 * recording applies.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.audio.recording;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.hihonor.detectrepair.detectionengine.concurrency.DetectTaskExecutor;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DetectRoute;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.audiotest.RouteResult;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;

/**
 * recording helper
 */
public class RecordHelper {
    private static final String TAG = "RecordHelper";
    private static final int RECORD_AUDIO_BUFFER_TIMES = 1;
    private static final String AUDIO_LOOP_SPEAKER_PREFIX = "Audio_loop_speaker_";
    private static final String AUDIO_LOOP_RECEIVER_PREFIX = "Audio_loop_receiver_";
    private static final String PCM_FILE_SUFFIX = ".pcm";
    private static final String AUTO_AUDIO_PREFIX = "OnOff_";
    private static final String AUTO_AUDIO_SUFFIX = ".wav";
    private static final int DETECTION_INDEX_INCREASE = 1;
    private static final String EMPTY_VALUE = "";
    private static final String AUDIO_RECORD_DIR = "audio";
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile RecordHelper sInstance;
    /**
     * Shared between the caller thread and the recording thread; the loop polls it on each pass.
     */
    private volatile RecordState mState = RecordState.IDLE;
    /**
     * Supplies the same settings to the AudioRecord and to the WAV header, so the header matches
     * the recorded data.
     */
    private RecordConfig mCurrentConfig = new RecordConfig();
    private static final int AUDIO_FILE_MAX_SIZE = 5;
    /**
     * The cap is 5 * 1048576 = 5242880 bytes, checked before each read, so the file can exceed it
     * by up to one buffer.
     */
    private static final int SIZE_MB = 1024 * 1024;
    /**
     * Set by start and read by the recording thread.
     */
    private File mResultFile = null;

    private RecordHelper() {
    }

    /**
     * get Instance method
     *
     * @return RecordHelper
     */
    public static RecordHelper getInstance() {
        // Checked a second time inside the lock because another thread may have created the
        // instance while this one waited.
        if (sInstance == null) {
            synchronized (RecordHelper.class) {
                if (sInstance == null) {
                    sInstance = new RecordHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Save auto audio test data to file.
     *
     * @param audioResults audioResults.
     */
    public static void saveAutoAudioRecordToFile(Map.Entry<DetectRoute, RouteResult> audioResults) {
        if (NullUtil.isNull(audioResults)) {
            return;
        }
        RouteResult result = audioResults.getValue();
        DetectRoute route = audioResults.getKey();
        if (NullUtil.isNull(result) || NullUtil.isNull(route)) {
            return;
        }
        // Raw bytes are written first; the header step below runs only when a file was produced.
        Optional<File> resultFile = writeAutoAudioRecordToFile(result.getOriginAudioData(), route.name());
        File file = resultFile.orElse(null);

        if (file != null && file.exists()) {
            // A local config with an 8000 Hz sample rate, separate from the mCurrentConfig field.
            RecordConfig mCurrentConfig = new RecordConfig();
            mCurrentConfig.setSampleRate(8000);
            // The length passed is the whole file length cast to int.
            byte[] header = WavUtils.generateWavFileHeader((int) file.length(),
                    mCurrentConfig.getSampleRate(), mCurrentConfig.getChannelCount(),
                    mCurrentConfig.getEncoding());
            WavUtils.writeHeader(file, header);
        }
    }

    /**
     * start recording
     */
    public void start(String path) {
        // Only RECORDING is rejected; the state becomes RECORDING when the runnable starts
        // running, not here.
        if (mState == RecordState.RECORDING) {
            Log.e(TAG, "Testing, please wait");
            return;
        }
        mResultFile = new File(path);
        // The AudioRecord is created in the runnable's constructor, on the caller's thread.
        RecordHelper.AudioRecordRunnable audioRecordRunnable = new RecordHelper.AudioRecordRunnable();
        DetectTaskExecutor.THREAD_POOL_EXECUTOR.execute(audioRecordRunnable);
    }

    /**
     * record finished
     */
    private void recordFinish() {
        Log.i(TAG, "record Finish ");
    }

    private void makeFile() {
        addFileHeader();
        recordFinish();
    }

    private void addFileHeader() {
        // Skips the header when nothing was recorded or the path is not a file.
        if (!FileUtils.isFile(mResultFile) || mResultFile.length() == 0) {
            return;
        }
        byte[] header = WavUtils.generateWavFileHeader((int) mResultFile.length(),
                        mCurrentConfig.getSampleRate(), mCurrentConfig.getChannelCount(),
                        mCurrentConfig.getEncoding());
        WavUtils.writeHeader(mResultFile, header);
    }

    /**
     * stop record thread
     */
    public void stopRecord() {
        // Does nothing before any recording; otherwise it sets STOP, which the loop notices on its
        // next check.
        if (mState == RecordState.IDLE) {
            return;
        }
        mState = RecordState.STOP;
    }


    /**
     * is Need To Record
     *
     * @param detectionIndex detection Index
     * @return need record or not
     */
    public boolean isNeedToRecord(int detectionIndex) {
        // True only on a non-tablet HISI device, for detection index 2, outside the global build.
        return isSupportDevice() && isSideDetection(detectionIndex) && !CountryUtils.isGlobal();
    }

    private boolean isSupportDevice() {
        return !PlatformUtils.isTablet() && "HISI".equals(PlatformUtils
                .getChipType());
    }

    /**
     * The name of speaker Record AudioFile
     *
     * @param detectionIndex detection Index
     * @return the name of speaker Record AudioFile
     */
    public static String getSpeakerRecordFileName(int detectionIndex) {
        // Index 0 gives "<dir>/Audio_loop_speaker_1.pcm"; the number in the name is the index plus
        // one.
        return getRecordAudioDir() + File.separator + AUDIO_LOOP_SPEAKER_PREFIX
                + (detectionIndex + DETECTION_INDEX_INCREASE) + PCM_FILE_SUFFIX;
    }

    /**
     * The name of Receiver Record AudioFile
     *
     * @param detectionIndex detection Index
     * @return the name of Receiver Record AudioFile
     */
    public static String getReceiverRecordFileName(int detectionIndex) {
        return getRecordAudioDir() + File.separator + AUDIO_LOOP_RECEIVER_PREFIX
                + (detectionIndex + DETECTION_INDEX_INCREASE) + PCM_FILE_SUFFIX;
    }

    /**
     * The directory
     *
     * @return the directory
     */
    public static String getRecordAudioDir() {
        // On failure it returns an empty string, so names built from it start with the separator
        // alone.
        String dir = ParametersUtils.getLogFileDir() + Constants.SEPARATOR + getRecordAudioDirName();
        if (!FileUtils.createOrExistsDir(dir)) {
            Log.e(TAG, "createOrExistsDir error");
            dir = EMPTY_VALUE;
        }
        return dir;
    }

    /**
     * writeAutoAudioRecordToFile
     *
     * @param audioData audioData
     * @param routeName routeName
     * @return Optional file
     */
    private static Optional<File> writeAutoAudioRecordToFile(ArrayList<byte[]> audioData,
                                                             String routeName) {
        String audioDir = getRecordAudioDir();
        // FileOutputStream truncates an existing file with this name.
        File resultFile = new File(audioDir, AUTO_AUDIO_PREFIX + routeName + AUTO_AUDIO_SUFFIX);
        FileOutputStream dataOutputStream = null;
        try {
            dataOutputStream = new FileOutputStream(resultFile);
            // Chunks are written in list order.
            for (byte[] bytes : audioData) {
                dataOutputStream.write(bytes);
            }
            Log.i(TAG, "writeAutoAudioRecordToFile success resultFile size:"
                    + resultFile.length());
            // The finally block closes the stream before this value reaches the caller, so the
            // header is written to a closed file.
            return Optional.of(resultFile);
        } catch (FileNotFoundException et1) {
            Log.e(TAG, "writeAutoAudioRecordToFile FileNotFoundException");
        } catch (IOException et2) {
            Log.e(TAG, "writeAutoAudioRecordToFile IOException");
        } finally {
            FileUtils.closeFileStreamNotThrow(dataOutputStream);
        }
        // On failure the caller gets an empty Optional and writes no header.
        return Optional.empty();
    }

    /**
     * The name of the output audio directory
     *
     * @return the audio directory
     */
    public static String getRecordAudioDirName() {
        return AUDIO_RECORD_DIR;
    }

    /**
     * whether this detection is side detection
     *
     * @param detectionIndex detection index
     * @return true that is side detection
     */
    private boolean isSideDetection(int detectionIndex) {
        // Only index 2 counts.
        return detectionIndex == 2;
    }

    public enum RecordState {
        IDLE, // Waiting to be recorded
        RECORDING, // Recording
        PAUSE, // Recording paused
        STOP, // Recording stopped
        FINISH, // Recording finished
    }

    private class AudioRecordRunnable implements Runnable {
        private int mBufferSize;
        private AudioRecord mAudioRecord;

        AudioRecordRunnable() {
            // The buffer is exactly the platform minimum size for this rate, channel and encoding.
            mBufferSize = AudioRecord.getMinBufferSize(mCurrentConfig.getSampleRate(),
                    mCurrentConfig.getChannelConfig(), mCurrentConfig.getEncodingConfig())
                    * RECORD_AUDIO_BUFFER_TIMES;
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    mCurrentConfig.getSampleRate(), mCurrentConfig.getChannelConfig(),
                    mCurrentConfig.getEncodingConfig(), mBufferSize);
        }

        @Override
        public void run() {
            startRecorder();
        }

        private void startRecorder() {
            // Set here so the while condition holds on the first pass.
            mState = RecordState.RECORDING;
            byte[] mBuffer = null;
            FileOutputStream ots = null;
            try {
                ots = new FileOutputStream(mResultFile);
                Log.i(TAG, "startRecording");
                mAudioRecord.startRecording();
                mBuffer = new byte[mBufferSize];
                String message;
                while (mState == RecordState.RECORDING) {
                    // Uses the file length on disk, which the flush below keeps current.
                    if (mResultFile.length() < AUDIO_FILE_MAX_SIZE * SIZE_MB) {
                        int len = mAudioRecord.read(mBuffer, 0, mBuffer.length);
                        // A negative read is an error code; stopRecord sets STOP, so the partial
                        // recording still gets a header.
                        if (len < 0) {
                            Log.e(TAG, "record read error:" + len);
                            stopRecord();
                            break;
                        }
                        // Writes only the len bytes that were read, not the whole buffer.
                        ots.write(mBuffer, 0, len);
                        ots.flush();
                    } else {
                        message = "The file has reached the upper limit. The file size is:"
                                + mResultFile.length();
                        Log.d(TAG, message);
                        stopRecord();
                        break;
                    }
                }
                mAudioRecord.stop();
                message = "End of recording, file length:" + mResultFile.length();
                Log.i(TAG, message);
                // The header is added only after STOP; any other exit state leaves the file as raw
                // PCM.
                if (mState == RecordState.STOP) {
                    makeFile();
                } else {
                    Log.i(TAG, "record pause \uff01");
                }
            } catch (IOException ect) {
                // On an IOException no header is written; the stream and recorder are still
                // released below.
                Log.i(TAG, "record IOException");
            } finally {
                FileUtils.closeFileStreamNotThrow(ots);
                // Released on every path, so each runnable's AudioRecord is used for a single
                // recording.
                mAudioRecord.release();
                Log.i(TAG, "record end ");
            }
        }
    }
}
