package mineren.lockscreen.smart;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.File;
import java.io.IOException;

import themeserver.ThemeServer;

/**
 * Robolectric, with the theme server stand-in running on this machine (the theme hosts point here
 * through surefire's hosts file), httpclient's own org.apache.http classes instead of the stale
 * ones in android-all, and the stand-in shared by every sandbox.
 */
public class LockScreenTestRunner extends RobolectricTestRunner {
    public static final ThemeServer SERVER;

    static {
        try {
            SERVER = ThemeServer.startOnce(80, new File("stubs/themeserver/data"));
        } catch (IOException e) {
            throw new IllegalStateException("theme server stand-in did not start", e);
        }
    }

    public LockScreenTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("themeserver.")
                .build();
    }
}
