package com.zalvolio.sitech;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import server.BackendServer;

/**
 * Robolectric with the backend stand-in running before the app is created. The stand-in's classes
 * are shared by the sandbox and the outside, so a test reads the state of the server that the app
 * talks to.
 */
public class AppTestRunner extends RobolectricTestRunner {
    static {
        try {
            System.out.println("[backend stand-in] " + BackendServer.start());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("server.")
                .build();
    }
}
