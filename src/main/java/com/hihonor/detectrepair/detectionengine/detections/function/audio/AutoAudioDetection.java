/*
 * Runs an automatic play-and-capture check of the phone's microphones, speakers and receiver.
 * startDetection calls initParameter to count speakers and mics and to fill mDetectRouteMap with
 * only the routes whose input and output both exist. For each route it then sets volumes, runs
 * playAndRecord and optionally saves the recording. AudioTestDetectResultSaver turns the route
 * results into per-device results, and setDetectDesAndAdv records NO_VOICE faults for devices
 * whose switch parameter is on, returning 0 or 1. Static fields let other code reach the
 * AudioManager and capture tester and end a recording through setRecordingStop.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.audio;

import android.content.Context;
import android.media.AudioManager;

import com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DetectRoute;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DetectRoute.InputDevice;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DetectRoute.OutputDevice;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DetectType;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DeviceFaultResultType;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.core.DetectOnOff;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.core.SignalProcessing;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.audiotest.AudioCaptureTester;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.audiotest.AudioGenerateAndPlayTester;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.audiotest.AudioTestDetectResultSaver;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.audiotest.GlobalContent;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.audiotest.RouteResult;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.recording.RecordHelper;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

public class AutoAudioDetection {
    private static final String PRODUCT_NAME_NEO = "NEO";
    private static final String SPEAKER = "speaker";
    private static final String TAG = "AutoAudioDetection";
    /**
     * Taken off the maximum call volume for the RECEIVER_SPEAKER_MODE route; with a maximum of 15
     * that route plays at 8.
     */
    private static final int NEO_DETECT_VOLUME_DOWN = 7;
    /**
     * Polled by playAndRecord every 200 ms; it is set true before capture starts and cleared only
     * through setRecordingStop.
     */
    private static boolean sIsRecording;
    private static AudioManager sAudioManager;
    private static AudioCaptureTester sTesterRecord;
    /**
     * These defaults are replaced in initParameter; hasInputDevice and hasSpeakerDevice read them
     * to decide which routes exist.
     */
    private static int sSpeakerNumber = 1;  // 表示扬声器路数
    private static int sMicNumberNumber = 2; // 表示mic路数
    private String mProductName;
    /**
     * Fixed at 2; selects the result saver and whether recordings are kept.
     */
    private int mDetectFlag = 2;
    /**
     * Volumes read before testing and written back at the end of startDetection.
     */
    private int mPreMusicVol;
    private int mPeCallVol;
    /**
     * Routes to be tested, each with the RouteResult its capture fills; EnumMap iterates in
     * DetectRoute declaration order. The map is never cleared, so a second run on the same
     * instance keeps earlier routes and gives a fresh RouteResult only to routes found again.
     */
    private EnumMap<DetectRoute, RouteResult> mDetectRouteMap = new EnumMap<>(DetectRoute.class);

    /**
     * 函数功能：初始化参数
     *
     * @param context 上下文
     * @return 是否存在可检测的路由
     */
    private boolean initParameter(Context context) {
        if (context == null) {
            return false;
        }
        Object service = context.getSystemService(Context.AUDIO_SERVICE);
        if (service instanceof AudioManager) {
            sAudioManager = Utils.safeTypeConvert(context.getSystemService(Context.AUDIO_SERVICE),
                    AudioManager.class).orElse(null);
        }
        // Without an AudioManager nothing can be played or measured, so no route is built and
        // startDetection returns -1.
        if (sAudioManager == null) {
            return false;
        }
        mProductName = PlatformUtils.getProductName(); // 机型信息
        // This must come after sAudioManager is set, because getSpeakerNum queries it, and before
        // the route loop that reads the counts.
        sSpeakerNumber = getSpeakerNum(); // 扬声器实际个数
        sMicNumberNumber = AudioUtils.getMicNumber(context);

        Log.d(TAG, "product:" + mProductName + ",speaker:" + sSpeakerNumber + ",mic:" + sMicNumberNumber);
        // 检测路由：依照硬件实际情况判断选用哪个输入和输出设备做检测，生成list；
        for (DetectRoute detectRoute : DetectRoute.values()) { // 判断各路由的输入和输出设备是否存在；
            // A route is kept only when both ends exist; for example, with 3 mics and 2 speakers,
            // a route qualifies if its input is MAIN_MIC, SUB_MIC or MAIN_MIC2 and its output is
            // MAIN_LEFT_SPEAKER or MAIN_RIGHT_SPEAKER, while any route on SPEAKER does not.
            if (hasInputDevice(detectRoute.getInputDevice()) && hasOutputDevice(detectRoute.getOutputDevice())) {
                mDetectRouteMap.put(detectRoute, new RouteResult());
            }
        }
        // False when no route qualifies, which makes startDetection return -1.
        return mDetectRouteMap.size() > 0;
    }

    /**
     * 功能：执行检测，开始方法
     *
     * @param context 上下文
     * @return 检测结果
     */
    public int startDetection(Context context) {
        if (!initParameter(context)) {
            return -1;
        }

        // Switched off before any route is played and switched back on once all routes are done;
        // an early return above leaves it untouched.
        AudioUtils.setUseReceiverInFoldScreen(context, false);
        // Both values are set before DetectOnOff.init is called.
        DetectOnOff.setF0(1000.0); // 设置频点；
        DetectOnOff.setFs(8000);
        DetectOnOff.init();
        // 调节音量：保存原先音量值，方法执行结束后需恢复；
        mPreMusicVol = sAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mPeCallVol = sAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        int musicMaxVol = sAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int callMaxVol = sAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        // 遍历进行开关机检测；
        for (Map.Entry<DetectRoute, RouteResult> itemMap : mDetectRouteMap.entrySet()) {
            Log.d(TAG, "detecting route : " + itemMap.getKey().name());
            // 设置音量；
            if (itemMap.getKey().getOutputDevice() == OutputDevice.RECEIVER_SPEAKER_MODE) {
                sAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        callMaxVol - NEO_DETECT_VOLUME_DOWN, AudioManager.FLAG_PLAY_SOUND);
            } else {
                sAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, callMaxVol, AudioManager.FLAG_PLAY_SOUND);
                sAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicMaxVol, AudioManager.FLAG_PLAY_SOUND);
            }
            // Blocks until recording ends; the captured data is stored in this route's
            // RouteResult.
            playAndRecord(DetectType.ON_OFF, itemMap.getKey(), itemMap.getValue());
            // Runs on the route's on/off data before that data is saved to file or judged.
            SignalProcessing.eraseZeroValuesInArrayHead(itemMap.getValue().getOnOffData());

            // The recording is written to file only when RecordHelper asks for it under detect
            // flag 2.
            if (RecordHelper.getInstance().isNeedToRecord(mDetectFlag)) {
                RecordHelper.saveAutoAudioRecordToFile(itemMap);
            }
        }

        AudioUtils.setUseReceiverInFoldScreen(context, true);
        // 根据检测结果，生成detectresultsaver
        AudioTestDetectResultSaver testDetectResultSaver = new AudioTestDetectResultSaver(mDetectRouteMap);
        // Must run after every route has been captured, since it reads all RouteResult objects
        // from the map.
        testDetectResultSaver.setOnOffResult();
        // The restore uses FLAG_REMOVE_SOUND_AND_VIBRATE, so it plays no sound itself.
        sAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mPreMusicVol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        sAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mPeCallVol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        // 播放结束，关闭mmi测试模式
        sAudioManager.setParameters("mmi_test=off");
        // 返回检测结果：0成功 1失败
        return setDetectDesAndAdv(testDetectResultSaver);
    }

    /**
     * 功能：播放和录音
     *
     * @param detectType 检测类型
     * @param detectRoute 检测音频路由
     * @param routeResult 音频路由结果
     */
    private void playAndRecord(DetectType detectType, DetectRoute detectRoute, RouteResult routeResult) {
        // 按检测类型和路由初始化
        GlobalContent.initial(detectType, detectRoute);
        // The generator is built for the route's output device parameter. If it fails to start,
        // the method returns without capturing and the RouteResult stays unfilled.
        AudioGenerateAndPlayTester testerGen = new AudioGenerateAndPlayTester(detectType,
            detectRoute.getOutputDeviceParameter());
        sTesterRecord = new AudioCaptureTester(detectRoute, routeResult, DetectType.ON_OFF);

        if (!testerGen.startTesting()) {
            return;
        }

        // The flag is set true before capture starts so the wait loop below does not exit at once.
        // The wait ends only when setRecordingStop clears the flag; an interrupt is logged and the
        // loop keeps waiting.
        sIsRecording = false;
        if (sTesterRecord != null) {
            sIsRecording = true;
            sTesterRecord.startTesting();
        }

        while (sIsRecording) {
            try {
                // 等待录制结束
                Thread.sleep(200L);
            } catch (InterruptedException ex) {
                Log.e(TAG, "Exception");
            }
        }
    }

    /**
     * 功能：检测输入设备是否存在于硬件
     *
     * @param inputDevice 输入路由
     * @return 判断结果
     */
    public boolean hasInputDevice(InputDevice inputDevice) {
        // MAIN_MIC is always treated as present. SUB_MIC needs at least 2 mics, MAIN_MIC2 at least
        // 3 and SUB_MIC2 exactly 4, so with 2 mics only MAIN_MIC and SUB_MIC qualify.
        switch (inputDevice) {
            case MAIN_MIC:
                return true;
            case SUB_MIC:
                if (sMicNumberNumber >= 2) {
                    return true;
                }
                break;
            case MAIN_MIC2:
                if (sMicNumberNumber >= 3) {
                    return true;
                }
                break;
            case SUB_MIC2:
                if (sMicNumberNumber == 4) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 函数功能： 检测输出硬件是否都存在
     */
    private boolean hasOutputDevice(OutputDevice outputDevice) {
        // RECEIVER depends on AudioUtils.isReceiverExists, and RECEIVER_SPEAKER_MODE only on
        // products whose upper-cased name contains PRODUCT_NAME_NEO. Every other value is checked
        // as a speaker output.
        if (outputDevice == OutputDevice.RECEIVER) {
            return AudioUtils.isReceiverExists();
        } else if (outputDevice == OutputDevice.RECEIVER_SPEAKER_MODE) {
            // 如果是neo，当作有听筒来检测；
            return mProductName.toUpperCase(Locale.ROOT).contains(PRODUCT_NAME_NEO);
        } else { // 为扬声器硬件；
            return hasSpeakerDevice(outputDevice);
        }
    }

    private boolean hasSpeakerDevice(OutputDevice outputDevice) {
        final int three = 3;
        boolean isHasSpeakerDevice = false;
        // SPEAKER needs exactly one speaker, and the main left and right speakers need 2 or more.
        // SEC_LEFT_SPEAKER needs 3 or more and SEC_RIGHT_SPEAKER exactly 4, so 4 speakers enable
        // all four positional outputs but not SPEAKER.
        switch (outputDevice) {
            case SPEAKER:
                if (sSpeakerNumber == 1) {
                    isHasSpeakerDevice = true;
                }
                break;
            case MAIN_LEFT_SPEAKER:
            case MAIN_RIGHT_SPEAKER:
                if (sSpeakerNumber >= 2) {
                    isHasSpeakerDevice = true;
                }
                break;
            case SEC_LEFT_SPEAKER:
                if (sSpeakerNumber >= three) {
                    isHasSpeakerDevice = true;
                }
                break;
            case SEC_RIGHT_SPEAKER:
                if (sSpeakerNumber == 4) {
                    isHasSpeakerDevice = true;
                }
                break;
            default:
                Log.e(TAG, "speaker wrong output device:" + outputDevice);
                break;
        }
        return isHasSpeakerDevice;
    }

    /**
     * 函数功能：获取扬声器实际个数
     */
    private int getSpeakerNum() {
        int speakerNum = 1;
        // The reply is counted as a comma-separated list: "a,b,c" gives 3, while an empty reply or
        // the plain value of SPEAKER keeps the count at 1.
        String speaker = sAudioManager.getParameters("speaker_test_content");
        if (!speaker.isEmpty() && !SPEAKER.equals(speaker)) {
            String[] splitRes = speaker.split(",");
            speakerNum = splitRes.length;
        }
        return speakerNum;
    }

    /**
     * 功能：停止录音
     */
    public static void setRecordingStop() {
        // The only method in this class that ends the wait loop in playAndRecord.
        sIsRecording = false;
    }

    /**
     * Null until initParameter has found an AudioManager.
     */
    public static AudioManager getAudioManager() {
        return sAudioManager;
    }

    /**
     * Holds the capture tester from the latest playAndRecord call; it is null before the first
     * call.
     */
    public static AudioCaptureTester getTesterRecord() {
        return sTesterRecord;
    }

    /**
     * Both checks always run, so faults on both sides get recorded; the result is 1 when either
     * side reports 1, else 0.
     */
    private int setDetectDesAndAdv(AudioTestDetectResultSaver testDetectResultSaver) {
        int errorCode = 0;
        int inputDeviceErrCode = getInputDeviceResult(testDetectResultSaver.getInputDeviceResultMap());
        int outputDeviceErrCode = getOutputDeviceResult(testDetectResultSaver.getOutputDeviceResultMap());
        if (inputDeviceErrCode == 1 || outputDeviceErrCode == 1) {
            errorCode = 1;
        }
        return errorCode;
    }

    /**
     * Only devices enabled by their switch are judged. A fault found for any entry is kept in
     * errorCode.
     */
    private int getInputDeviceResult(EnumMap<InputDevice, DeviceFaultResultType> inputDeviceResultMap) {
        int errorCode = 0;
        if (inputDeviceResultMap == null || inputDeviceResultMap.size() == 0) {
            return errorCode;
        }
        for (Map.Entry<InputDevice, DeviceFaultResultType> entry : inputDeviceResultMap.entrySet()) {
            InputDevice inputDevice = entry.getKey();
            DeviceFaultResultType deviceFaultResult = entry.getValue();
            Log.d(TAG, "detect result device:" + inputDevice + "-"
                + deviceFaultResult);
            // MAIN_MIC, and any unmatched device, keep these main-mic defaults; the other mics
            // replace the name, the switch key and the selection.
            boolean isDeviceSelected = ParametersUtils.isItemValueOk("MMIMicLoopTestSwitch");
            String deviceName = "main_mic";
            //the flag of checkbox
            String deviceCheckboxFlag = "MMIMicLoopTestSwitch";
            switch (inputDevice) {
                case MAIN_MIC:
                    break;
                case SUB_MIC:
                    deviceName = "sub_mic";
                    deviceCheckboxFlag = "MMISubMicLoopTestSwitch";
                    isDeviceSelected = ParametersUtils.isItemValueOk("MMISubMicLoopTestSwitch");
                    break;
                case MAIN_MIC2:
                    deviceName = "main_mic_2";
                    deviceCheckboxFlag = "MMIMicLoop2TestSwitch";
                    isDeviceSelected = ParametersUtils.isItemValueOk("MMIMicLoop2TestSwitch");
                    break;
                case SUB_MIC2:
                    deviceName = "sub_mic_2";
                    deviceCheckboxFlag = "MMISubMicLoop2TestSwitch";
                    isDeviceSelected = ParametersUtils.isItemValueOk("MMISubMicLoop2TestSwitch");
                    break;
                default:
                    Log.i(TAG, "error when get name,incorrect input:" + inputDevice);
            }

            if (isDeviceSelected) {
                // OR keeps a fault from any selected mic; for example, per-mic results 0, 1, 0
                // give 1.
                errorCode |= getDeviceResult(deviceFaultResult, deviceName, deviceCheckboxFlag,
                        "816003005", "516003005");
            }
        }
        return errorCode;
    }

    private int getOutputDeviceResult(EnumMap<OutputDevice, DeviceFaultResultType> outputDeviceResultMap) {
        int errorCode = 0;
        if (outputDeviceResultMap == null || outputDeviceResultMap.size() == 0) {
            return errorCode;
        }
        String deviceName = "";
        for (Map.Entry<OutputDevice, DeviceFaultResultType> entry : outputDeviceResultMap.entrySet()) {
            OutputDevice outputDevice = entry.getKey();
            DeviceFaultResultType deviceFaultResult = entry.getValue();
            Log.d(TAG, "detect result device:" + entry.getKey().name() + "-"
                + entry.getValue());

            // Receiver and receiver-speaker entries are judged under the receiver switch, and
            // every other output under the speaker switch; each judged entry overwrites errorCode.
            boolean isReceiverSelected = ParametersUtils
                    .isItemValueOk("MMIReceiverTestSwitch");
            if (isReceiverSelected && outputDevice == OutputDevice.RECEIVER) {
                deviceName = "receiver";
                errorCode = getDeviceResult(deviceFaultResult, deviceName,
                        "MMIReceiverTestSwitch", "816002003", "516002003");
            }
            if (isReceiverSelected && outputDevice == OutputDevice.RECEIVER_SPEAKER_MODE) {
                Log.d(TAG, "neo: receiver speaker mode.");
                deviceName = "receiver";
                errorCode = getDeviceResult(deviceFaultResult, deviceName,
                        "MMIReceiverTestSwitch", "816002004", "516002003");
            }
            boolean isSpeakerSelected = ParametersUtils.isItemValueOk("MMISpeakerTestSwitch");
            if (isSpeakerSelected && outputDevice != OutputDevice.RECEIVER
                    && outputDevice != OutputDevice.RECEIVER_SPEAKER_MODE) {
                deviceName = "speaker";
                errorCode = getDeviceResult(deviceFaultResult, deviceName,
                        "MMISpeakerTestSwitch", "816001003", "516001003");
            }
            // Stops at the first NO_VOICE entry while the speaker switch is on, returning the
            // errorCode held at that point.
            if (isSpeakerSelected && deviceFaultResult == DeviceFaultResultType.NO_VOICE) {
                return errorCode;
            }
        }
        return errorCode;
    }

    private int getDeviceResult(DeviceFaultResultType deviceFaultResult, String deviceName, String deviceCheckboxFlag,
                                String faultInfo, String adviceInfo) {
        int errorCode = 0;
        // Only NO_VOICE counts as a fault; any other result gives 0 and records nothing.
        if (deviceFaultResult == DeviceFaultResultType.NO_VOICE) {
            errorCode = 1;
            saveTestFailResult(deviceName, deviceCheckboxFlag, faultInfo, adviceInfo);
            Log.d(TAG, deviceName + " no voice, cancel test in mmi");
        }
        return errorCode;
    }

    private void saveTestFailResult(String deviceName, String deviceCheckboxFlag, String faultInfo,
                                    String adviceInfo) {
        // Marks the device's test item failed, adds its fault advice at level 1 and sets its
        // switch parameter to false.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(deviceName,
            1);
        int adviceLevel = 1;
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(deviceName, faultInfo,
            adviceInfo, adviceLevel);
        ParametersUtils.setItemValueBool(deviceCheckboxFlag, false);
        Log.d(TAG, deviceName + " no voice,cancel mmi");
    }
}
