/*
 * Configures and starts the crash-reporting SDK. Reports are tagged with the app channel, a fixed
 * version string, and the device id and model from ParamProvider; the method is synchronized so
 * concurrent calls do not interleave.
 */
package unnamed;

import android.content.Context;

import com.melnodex.zhuiju.R;
import com.tencent.bugly.crashreport.CrashReport;

public class CrashReporter {

    public static synchronized void initCrashReport(Context context) {
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(context);
        userStrategy.setAppChannel(FeatureGate.getAppChannel(context));
        userStrategy.setAppVersion("1.0.9");
        userStrategy.setDeviceID(ParamProvider.getDeviceId());
        userStrategy.setDeviceModel(ParamProvider.getDevice());
        CrashReport.initCrashReport(context, context.getResources().getString(R.string.d2), false, userStrategy);
    }

}
