/*
 * Stand-in for the vendor's multi-task (app start-up management) system service interface.
 * AOSP has no such service: ServiceManager has no "multi_task" binder, and asInterface only
 * accepts a binder that implements this interface in the same process.
 */
package android.app.mtm;

import android.app.mtm.iaware.HwAppStartupSetting;
import android.app.mtm.iaware.HwAppStartupSettingFilter;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IMultiTaskManagerService extends IInterface {
    String DESCRIPTOR = "android.app.mtm.IMultiTaskManagerService";

    List<HwAppStartupSetting> retrieveAppStartupSettings(List<String> packageNames,
            HwAppStartupSettingFilter filter) throws RemoteException;

    boolean updateAppStartupSettings(List<HwAppStartupSetting> settings, boolean clearFirst)
            throws RemoteException;

    abstract class Stub extends android.os.Binder implements IMultiTaskManagerService {
        /**
         * Returns the local implementation behind the binder, or null: there is no remote proxy,
         * since no such service exists to talk to.
         */
        public static IMultiTaskManagerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMultiTaskManagerService ? (IMultiTaskManagerService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
