package com.sz.testing;

import com.sz.ndspadf.Constant;
import com.sz.ndspadf.effect.JNAEffectRespCurv;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Each test starts as a fresh install on a fresh device: the app's process-wide singletons and
 * Constant's product settings are cleared, and the DSP stand-in is reset to factory state.
 */
public class AppReset extends ExternalResource {
    private static final String[][] SINGLETONS = {
            {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
            {"com.sz.ndspadf.uitls.DataManager", "instance"},
            {"com.sz.ndspadf.uitls.NdspAdfUtils", "instance"},
            {"com.sz.ndspadf.uitls.NdspUtils", "instance"},
            {"com.sz.ndspadf.uitls.BlueToothClientManager", "instance"},
    };
    private static Map<Field, Object> constantDefaults;

    @Override
    protected void before() throws Exception {
        for (String[] s : SINGLETONS) {
            try {
                Field f = Class.forName(s[0]).getDeclaredField(s[1]);
                f.setAccessible(true);
                f.set(null, null);
            } catch (ClassNotFoundException ignored) {
                // not in the build yet
            }
        }
        // ButterKnife lets one click through per main-looper turn; a turn the last test didn't run
        // must not hold back this test's first click.
        Field debounce = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        if (constantDefaults == null) {
            constantDefaults = new HashMap<>();
            for (Field f : Constant.class.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    constantDefaults.put(f, f.get(null));
                }
            }
        }
        for (Map.Entry<Field, Object> e : constantDefaults.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
        JNAEffectRespCurv.INSTANCE.ndsp_close();
        JNAEffectRespCurv.INSTANCE.ndsp_close_port2();
        JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_factory();
    }
}
