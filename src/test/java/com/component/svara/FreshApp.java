package com.component.svara;

import com.selvitia.wrapper.acdeviceconnection.connection.Control;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Map;

/**
 * Robolectric keeps the app's static state from one test to the next in the same JVM, while each
 * test gets a new Application. This rule forgets the app's singletons, the in-memory Realm and
 * EventBus's subscribers after each test, as a new process would.
 */
public class FreshApp extends ExternalResource {
    private static final String[] SINGLETONS = {
            "com.selvitia.module.business.VolutionBusinessModule",
            "com.selvitia.module.business.managers.SharedPreferencesManager",
            "com.selvitia.module.business.models.SvaraDatabaseStorage",
            "com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager",
            "com.component.svara.api.BluetoothDeviceApiAdapter",
            "com.selvitia.wrapper.acdeviceconnection.connection.Control",
            "com.component.zirconia.utils.ZirconiaDatabaseStorage",
    };

    @Override
    protected void after() {
        try {
            for (String name : SINGLETONS) {
                Class<?> cls;
                try {
                    cls = Class.forName(name);
                } catch (ClassNotFoundException e) {
                    continue;
                }
                for (Field field : cls.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            // the Momento schedule lives in Control's static fields
            Control control = Control.getInstance();
            control.clearData();
            control.clearSlotDeletedData();
            control.setUsedSlotNums(new ArrayList());
            control.setWeekdays(0);
            control.setIsCalimaSync(false);
            Field databases = io.realm.Realm.class.getDeclaredField("sDatabases");
            databases.setAccessible(true);
            synchronized (databases.get(null)) {
                ((Map<?, ?>) databases.get(null)).clear();
            }
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // ButterKnife drops clicks until its re-enable post runs; a test may end before it does
            Field clicks = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
