package com.timezonedb;

import java.io.File;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Set in pom.xml as the test run's listener: starts the time API stand-in before the tests, points
 * the JVM's proxy settings at it, and stops it after. Its key store is the test JVM's trust store.
 */
public class TimeApiListener extends RunListener {
    private TimeApiServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        server = new TimeApiServer(new File(System.getProperty("javax.net.ssl.trustStore")),
                System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getPort()));
        }
    }

    @Override
    public void testRunFinished(Result result) throws Exception {
        server.close();
    }
}
