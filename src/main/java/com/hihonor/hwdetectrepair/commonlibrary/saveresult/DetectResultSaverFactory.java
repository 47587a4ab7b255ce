/*
 * Chooses a shared DetectResultSaver from an integer detection type. Type 0 gives the self saver,
 * 1 the remote saver, 2 the field saver and 3 the smart-notify saver. Any other value gives the
 * base DetectResultSaver instance.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult;

public class DetectResultSaverFactory {
    private DetectResultSaverFactory() {};

    /**
     * Construct DetectionResultSaver
     *
     * @param type type
     * @return DetectionResultSaver
     */
    public static DetectResultSaver getDetectResultSaver(int type) {
        DetectResultSaver result;
        // Values 0 to 2 match the self, remote and side detection type constants in
        // DdtResultSaver. The side type maps to the field saver.
        switch (type) {
            case 0:
                result = SelfResultSaver.getSelfSaverInstance();
                break;
            case 1:
                result = RemoteResultSaver.getRemoteInstance();
                break;
            case 2:
                result = FieldResultSaver.getFieldResultInstance();
                break;
            case 3:
                result = SmartNotifyResultSaver.getSmartNotifyResultInstance();
                break;
            default:
                result = DetectResultSaver.getInstance();
                break;
        }
        return result;
    }
}
