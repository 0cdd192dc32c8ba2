/*
 * Starts the stand-in server (once per test run) for the tests that use it.
 */
package zalnorix.stubserver;

import org.junit.rules.ExternalResource;

public class StubServerRule extends ExternalResource {

    @Override
    protected void before() throws Throwable {
        StubServer.start();
    }
}
