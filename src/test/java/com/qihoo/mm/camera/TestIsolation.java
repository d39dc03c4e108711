package com.qihoo.mm.camera;

import com.qihoo.mm.camera.collage.template.provider.TemplateProvider;
import com.qihoo360.mobilesafe.util.ClickGuard;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Each Robolectric test runs in a new application, while the app's statics outlive it: before each test, the
 * collage template database helper (bound to the last application's files) and the tap times of ClickGuard
 * (read against a clock that starts again) are dropped. Registered in META-INF/services.
 */
public class TestIsolation implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(TemplateProvider.class, "sInstance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(ClickGuard.class, "LAST").clear();
    }
}
