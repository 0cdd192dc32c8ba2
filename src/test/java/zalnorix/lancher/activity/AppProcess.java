package zalnorix.lancher.activity;

import org.junit.rules.ExternalResource;

import zalnorix.stubserver.StubServer;

/**
 * The shared test rule: the stand-in server is up during the test, and the app's process ends
 * with it (the activities AppHost started are destroyed, which stops their timers), so nothing of
 * one test's app runs on into the next.
 */
public class AppProcess extends ExternalResource {

	@Override
	protected void before() throws Throwable {
		StubServer.start();
	}

	@Override
	protected void after() {
		AppHost.endProcess();
	}
}
