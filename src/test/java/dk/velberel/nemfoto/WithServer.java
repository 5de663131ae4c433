package dk.velberel.nemfoto;

import org.junit.After;
import org.junit.Before;

import standin.StandInServer;

/** Test helper: each test runs against its own stand-in server. */
public abstract class WithServer {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppFlow.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
