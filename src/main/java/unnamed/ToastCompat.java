/*
 * Runs only on API levels 24, 25, 28 and 29. It replaces Toast's cached service with a proxy from
 * ToastServiceProxy, whose toast callbacks print their exceptions. Any reflection failure is
 * printed, and the existing service stays in place.
 */
package unnamed;

import android.os.Build;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ToastCompat {

    public static void hookToastService() {
        if (Build.VERSION.SDK_INT == 24 || Build.VERSION.SDK_INT == 25
                || Build.VERSION.SDK_INT == 28
                || Build.VERSION.SDK_INT == 29) {
            try {
                Method getServiceMethod = Toast.class.getDeclaredMethod("getService");
                getServiceMethod.setAccessible(true);
                Object originIToastService = getServiceMethod.invoke(null);
                ToastServiceProxy proxy = new ToastServiceProxy( originIToastService);
                Object proxyObj = proxy.createProxy();
                Field sServiceField = Toast.class.getDeclaredField("sService");
                sServiceField.setAccessible(true);
                // sService is static, so Field.set ignores the object passed as receiver.
                sServiceField.set(originIToastService, proxyObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
