/*
 * Runs as a bound service that accepts repair and detection commands through DetectBinder and
 * tracks started jobs by id in mJobs. sendDiagnosisCmd runs a preprocessing step for the caller's
 * app id, builds the job chosen by the command code, starts it and returns a JSON string with its
 * id or a failure reason. Manual detection then goes step by step: each result arrives either as a
 * local broadcast or through startNextManualTask and is passed to the matching ExternalDetectJob.
 * The receiver is registered in onCreate and removed in onDestroy.
 */
package com.hihonor.hwdetectrepair.support;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.abilityset.AbilitySetInstance;
import com.hihonor.hwdetectrepair.support.preprogress.ProcessFactory;
import com.huawei.detectrepair.detectionengine.CallBack;
import com.huawei.detectrepair.detectionengine.DetectionSupportBinder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class DetectionSupportService extends Service {
    private static final String TAG = "DetectionSupportService";

    private static final int REPAIR = 1;

    private static final int DETECT = 2;

    private static final String RESULT = "result";

    private static final String JOB_ID = "jobId";

    /**
     * Fixed replies for cancelDiagnosis; they use single quotes as written.
     */
    private static final String JSON_RESULT_FAIL = "{'result':'fail'}";

    private static final String JSON_RESULT_SUCCESS = "{'result':'success'}";

    private static final String ACTION_BROAD_CAST_RESULT =
        "com.hihonor.hwdetectrepair.manual_detect_result";

    /**
     * Started jobs keyed by their id; jobs are only added here after a successful start.
     */
    private HashMap<String, ExternalJob> mJobs = new HashMap<>(INIT_MAP_CAPACITY);

    private CallBack mCallback;

    private BroadcastReceiver mResultReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        initBroadcastReceiver();
    }

    private void initBroadcastReceiver() {
        mResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }

                // The job id and step result come from the broadcast extras; an id with no job, or
                // a repair job, is ignored.
                String jobId = intent.getStringExtra(JOB_ID);
                String result = intent.getStringExtra(RESULT);
                ExternalJob job = mJobs.get(jobId);
                if (job instanceof ExternalDetectJob) {
                    ((ExternalDetectJob) job).startNextManualDetection(result);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BROAD_CAST_RESULT);
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mResultReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mResultReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mResultReceiver);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, and all of them work on this same service instance.
        return new DetectBinder(this);
    }

    /**
     * A compile-time constant, so mJobs above can use it even though it is declared later.
     */
    private static final int INIT_MAP_CAPACITY = 16;

    public HashMap<String, String> getDiagnosisCapability() {
        AbilitySetInstance instance = AbilitySetInstance.getInstance(this);
        HashMap<String, String> result = instance.getAbilityMap();
        Log.i(TAG, "get ability map, size is: " + result.size());
        return result;
    }

    public String sendDiagnosisCmd(int cmd, List<String> params, CallBack callback, String appid) {
        JSONObject result = new JSONObject();
        // Preprocessing for the caller's app id runs before any job is built, even when the
        // command turns out to be invalid.
        ProcessFactory.getProcess(appid, getApplicationContext()).doProcess();
        // Must be set before getJob, because a detect job is built with mCallback; each call
        // replaces the callback kept for later detect jobs.
        mCallback = callback;
        Optional<ExternalJob> tmp = getJob(cmd, params);
        ExternalJob job = tmp.orElse(null);
        if (job == null) {
            try {
                result.put(RESULT, "job create fail");
            } catch (JSONException e) {
                Log.e(TAG, "put create json error");
            }
            return result.toString();
        }
        // A job is recorded only after start returns true, so a failed job cannot be cancelled or
        // driven later.
        if (job.start()) {
            mJobs.put(job.getId(), job);
            try {
                result.put(JOB_ID, job.getId());
                result.put(RESULT, "success");
            } catch (JSONException e) {
                Log.e(TAG, "put success json error");
            }
        } else {
            try {
                result.put(RESULT, "job start fail");
            } catch (JSONException e) {
                Log.e(TAG, "put fail json error");
            }
        }

        return result.toString();
    }

    /**
     * Returns a new empty map for any job id.
     */
    public HashMap<String, String> getDiagnosisResult(String jobId) {
        return new HashMap<>();
    }

    public String cancelDiagnosis(String jobId) {
        // An unknown id, including null, gives the fail reply.
        if (mJobs.get(jobId) == null) {
            return JSON_RESULT_FAIL;
        }
        mJobs.get(jobId).cancel();
        return JSON_RESULT_SUCCESS;
    }

    private Optional<ExternalJob> getJob(int cmd, List<String> params) {
        ExternalJob job;
        // Command 1 builds a repair job and 2 a detect job; any other code gives an empty
        // Optional, which the caller reports as "job create fail".
        switch (cmd) {
            case REPAIR:
                job = new ExternalRepairJob(params);
                break;
            case DETECT:
                job = new ExternalDetectJob(params, mCallback, 0, this);
                break;
            default:
                return Optional.empty();
        }
        return Optional.of(job);
    }

    /**
     * Returns 0 for any job id.
     */
    public int getDiagnosisProcess(String jobId) {
        return 0;
    }

    /**
     * DetectBinder
     */
    public class DetectBinder extends DetectionSupportBinder.Stub {
        private DetectionSupportService mService;

        public DetectBinder(DetectionSupportService service) {
            this.mService = service;
        }

        @Override
        public String sendDiagnosisCmd(int cmd, List params, CallBack callback, String appid)
            throws RemoteException {
            return mService.sendDiagnosisCmd(cmd, params, callback, appid);
        }

        @Override
        public Map getDiagnosisCapability() throws RemoteException {
            return mService.getDiagnosisCapability();
        }

        @Override
        public int getDiagnosisProcess(String jobId) throws RemoteException {
            return mService.getDiagnosisProcess(jobId);
        }

        @Override
        public Map getDiagnosisResult(String jobId) throws RemoteException {
            return mService.getDiagnosisResult(jobId);
        }

        @Override
        public String cancelDiagnosis(String jobId) throws RemoteException {
            return mService.cancelDiagnosis(jobId);
        }

        /**
         * Does the same as the broadcast receiver, for callers that hold the binder.
         */
        public void startNextManualTask(String jobId, String testResult) {
            ExternalJob job = mJobs.get(jobId);
            if (job instanceof ExternalDetectJob) {
                ((ExternalDetectJob) job).startNextManualDetection(testResult);
            }
        }

        /**
         * Attaches the activity before starting so the job can use it; if the id is not a detect
         * job, the activity is finished.
         */
        public void startManualDetection(String jobId, Activity activity) {
            ExternalJob job = mJobs.get(jobId);
            if (job instanceof ExternalDetectJob) {
                ExternalDetectJob detectJob = (ExternalDetectJob) job;
                detectJob.attachManagerActivity(activity);
                detectJob.startManualDetection();
            } else {
                activity.finish();
            }
        }
    }
}
