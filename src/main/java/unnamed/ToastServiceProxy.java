/*
 * Invocation handler that forwards every call to the wrapped toast service. For enqueueToast and
 * enqueueToastEx it also guards the callback passed as the second argument, so exceptions thrown
 * while that callback runs are printed. It first tries to install a catching Handler.Callback on
 * the callback's handler. Only if that fails does it wrap the mShow runnable.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ToastServiceProxy implements InvocationHandler {

    private Object target;

    public ToastServiceProxy(Object target) {
        this.target = target;
    }

    public Object createProxy() {
        // Class.getInterfaces lists only interfaces the target's own class declares, not those of
        // its superclasses.
        return Proxy.newProxyInstance(target.getClass().getClassLoader(), target.getClass().getInterfaces(), this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;
        try {
            // The real call runs first, so hooking happens after the toast is queued. A target
            // exception arrives wrapped in InvocationTargetException, is printed, and null is
            // returned.
            result = method.invoke(target, args);
            if ("enqueueToast".equals(method.getName()) || "enqueueToastEx".equals(method.getName())) {
                if (args != null && args.length >= 2) {
                    hookToastCallback(args[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static void hookToastCallback(Object callback) {
        if (callback == null) {
            return;
        }
        try {
            Field mHandlerField = callback.getClass().getDeclaredField("mHandler");
            mHandlerField.setAccessible(true);
            Object handler = mHandlerField.get(callback);
            // Handler.dispatchMessage asks mCallback before handleMessage, except for messages
            // carrying a posted Runnable.
            if (handler != null && handler instanceof Handler) {
                Field mCallbackField = Handler.class.getDeclaredField("mCallback");
                if (mCallbackField != null) {
                    mCallbackField.setAccessible(true);
                    mCallbackField.set(handler, new SafeHandlerCallback((Handler)handler));
                    // Returning here skips the mShow fallback once the handler is wrapped.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Field mShowField = callback.getClass().getDeclaredField("mShow");
            mShowField.setAccessible(true);
            Object mShowValue = mShowField.get(callback);
            if (mShowValue != null && mShowValue instanceof Runnable) {
                mShowField.set(callback, new SafeRunnable((Runnable)mShowValue));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class SafeRunnable implements Runnable {

        private final Runnable runnable;

        SafeRunnable(Runnable r) {
            this.runnable = r;
        }

        @Override
        public void run() {
            try {
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static class SafeHandlerCallback implements Handler.Callback {

        private Handler handler;

        SafeHandlerCallback(Handler handler) {
            this.handler = handler;
        }

        @Override
        public boolean handleMessage(Message msg) {
            try {
                handler.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true tells dispatchMessage the message was handled, so the handler's own
            // handleMessage does not run a second time.
            return true;
        }
    }
}
