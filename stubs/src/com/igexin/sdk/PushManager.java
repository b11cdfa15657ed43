// Stand-in for the push SDK: keeps the app's receiving service and hands it a client id and pass-through messages.
package com.igexin.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Context context;
    private Class<? extends GTIntentService> serviceClass;
    private GTIntentService service;
    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the push connection: the registered (or manifest-declared) GTIntentService gets pid, client id and online state. */
    public void initialize(Context ctx) {
        context = ctx.getApplicationContext();
        if (serviceClass == null) serviceClass = declaredService();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        clientId = UUID.nameUUIDFromBytes((context.getPackageName() + "|" + androidId).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(() -> {
            GTIntentService s = service();
            if (s == null) return;
            s.onReceiveServicePid(context, Process.myPid());
            s.onReceiveClientId(context, clientId);
            s.onReceiveOnlineState(context, true);
        });
    }

    public void registerPushIntentService(Context ctx, Class<? extends GTIntentService> cls) {
        serviceClass = cls;
        service = null;
    }

    /** Delivers a pass-through message with this payload to the app's service, as the push server would; false when not initialized or no service. */
    public boolean deliverTransmitMessage(String payload) {
        GTIntentService s = clientId == null ? null : service();
        if (s == null) return false;
        s.onReceiveMessageData(context, new GTTransmitMessage(payload == null ? new byte[0] : payload.getBytes(StandardCharsets.UTF_8)));
        return true;
    }

    /** The manifest's service that extends GTIntentService, as the SDK finds it when none was registered. */
    private Class<? extends GTIntentService> declaredService() {
        ServiceInfo[] services;
        try {
            services = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (services != null) for (ServiceInfo info : services) {
            try {
                Class<?> cls = Class.forName(info.name, false, PushManager.class.getClassLoader());
                if (GTIntentService.class.isAssignableFrom(cls)) return cls.asSubclass(GTIntentService.class);
            } catch (ClassNotFoundException | LinkageError ignored) {
            }
        }
        return null;
    }

    private GTIntentService service() {
        if (service == null && serviceClass != null) {
            try {
                service = serviceClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return service;
    }
}
