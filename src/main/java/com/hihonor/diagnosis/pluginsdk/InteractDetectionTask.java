/*
 * Detection task that does not detect anything itself: it launches the subclass's interactive
 * activity with the scene flag and item list, then at once returns an empty DetectionResult. init
 * must be called before performDetection to supply the items, scene and optional interaction
 * state. When that state is present, its finishFlag index picks the item the activity handles.
 * startManualDetection retargets a caller's intent to the same activity and starts it without
 * asking for a result.
 */
package com.hihonor.diagnosis.pluginsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class InteractDetectionTask extends DetectionTask {
    private static final String TAG = "InteractDetectionTask";

    private static final String INTENT_FIELD_IS_PLUGIN = "is_plugin";

    private List<String> mDetectItems;

    private Map<String, Object> mInterActionData;

    private Activity mFromActivity;

    public InteractDetectionTask(Activity activity) {
        super(activity);
        mFromActivity = activity;
    }

    /**
     * 返回交互检测类需要跳转的Activity类名(含包名）
     * @return 返回Activity类名(含包名）
     */
    public abstract String getInteractActivity();

    @Override
    public DetectionResult performDetection() {
        Intent intent = new Intent();
        // The activity must live in this task's own package, and getInteractActivity supplies its
        // fully qualified class name.
        intent.setClassName(mContext.getPackageName(), getInteractActivity());
        intent.putExtra("detctFlag", mTaskScene);
        intent.putExtra(INTENT_FIELD_IS_PLUGIN, true);
        Bundle bundle = new Bundle();
        // The item list is bundled only when it is an ArrayList, because Bundle stores string
        // lists as ArrayList. Other List types leave the bundle empty.
        if (mDetectItems instanceof ArrayList) {
            bundle.putStringArrayList("interactionList",
                    (ArrayList) mDetectItems);
        }
        intent.putExtra("interactionBundle", bundle);
        if (mInterActionData != null) {
            // finishFlag indexes mDetectItems. Once it reaches the list size every item is done,
            // and no activity is started.
            int index = (int) mInterActionData.get("finishFlag");
            if (index >= mDetectItems.size()) {
                return new DetectionResult();
            }
            mTaskId = mDetectItems.get(index);
            intent.putExtra("DETECTION_NAME", mTaskId);
            intent.putExtra("interactionIndex", index);
            int interactionlength = (int) mInterActionData
                   .get("totalLength");
            // An absent or non-string transaction value is sent as an empty string.
            String interactionTran = mInterActionData.get("transaction")
                    instanceof String?(String) mInterActionData
                    .get("transaction")
                    :"";
            intent.putExtra("totalLength", interactionlength);
            intent.putExtra("transaction", interactionTran);
        }
        // Request code 0 is used, and the DetectionResult returned here carries nothing from the
        // started activity.
        mFromActivity.startActivityForResult(intent,0);
        return new DetectionResult();
    }

    /**
     * init
     *
     * @param detectItems detectItems
     * @param detectFlag detectFlag
     * @param interActionData interActionData
     */
    public void init(List<String> detectItems, int detectFlag,
                                          Map<String, Object> interActionData) {
        mDetectItems = detectItems;
        mTaskScene = detectFlag;
        mInterActionData = interActionData;
    }

    public void startManualDetection(Intent data) {
        // The passed intent itself is retargeted, so the caller's Intent object is modified.
        Intent intent = data;
        intent.setClassName(mContext.getPackageName(), getInteractActivity());
        mFromActivity.startActivity(intent);
    }
    @Override
    protected void setTrueIfInteractionTask() {
        mIsInteractionTask = true;
    }
}
