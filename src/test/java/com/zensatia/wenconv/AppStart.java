package com.zensatia.wenconv;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import stubserver.StubServer;

/**
 * The README's start command: starts the stand-in server on a free loopback port, points the app
 * at it and starts the app under Robolectric (LaunchScreen).
 */
public class AppStart {
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer();
        server.start(0);
        System.setProperty("app.base_url", server.baseUrl());
        Result result = new JUnitCore().run(LaunchScreen.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
