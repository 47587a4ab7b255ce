/*
 * Exposes an ISnTaskInterface binder through which a bound client asks for the task associated
 * with the SN and receives the answer on an ITaskBySnListener. Each inquireSnTask call stores the
 * client's listener and starts a query on the InquireSnTaskManager instance. The manager's result
 * callback forwards the result to the stored listener. The manager is obtained in onCreate, and
 * its remote binding is released in onDestroy.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.connection;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.remotediagnosis.InquireSnTaskManager;
import com.huawei.hwdetectrepair.remotediagnosis.ISnTaskInterface;
import com.huawei.hwdetectrepair.remotediagnosis.ITaskBySnListener;

/**
 * Service: query the task that is associated with the SN
 *
 */

public class InquireSnService extends Service {
    private static final String TAG = "InquireSnService";

    private InquireSnTaskManager mInquireSn;

    private ITaskBySnListener mListener;

    @Override
    public void onCreate() {
        super.onCreate();
        mInquireSn = InquireSnTaskManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInquireSn != null) {
            mInquireSn.unBindRemoteService();
            mInquireSn = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final ISnTaskInterface.Stub mBinder = new ISnTaskInterface.Stub() {
        @Override
        public void inquireSnTask(ITaskBySnListener listener) {
            // Only the latest listener is kept, and the result callback reads mListener when it
            // fires, so a second call made before a result arrives redirects that result.
            mListener = listener;
            startQuireTask();
        }
    };

    private void startQuireTask() {
        if (mInquireSn == null) {
            Log.e(TAG, "InquireSnTaskManager Instance is null");
            return;
        }
        if (mListener == null) {
            Log.e(TAG, "InquireSnTaskManager snListener is null");
            return;
        }
        // startQuire receives 5000 as given. The result callback is set again on each call, and a
        // RemoteException from the call back into the client is only logged.
        mInquireSn.startQuire(5000);
        mInquireSn.setOnInquireSnTaskListener(result -> {
            try {
                Log.i(TAG, "startQuireTask");
                mListener.taskBySnResult(result);
            } catch (RemoteException e) {
                Log.e(TAG, "Remote Exception");
            }
        });
    }
}
