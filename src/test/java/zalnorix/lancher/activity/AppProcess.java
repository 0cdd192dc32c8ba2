package zalnorix.lancher.activity;

import org.junit.rules.ExternalResource;

import zalnorix.stubserver.StubServer;

/**
 * The shared test rule: the stand-in server is up during the test, and the app's process ends
 * with it (the activities AppHost started are destroyed, which stops their timers), so nothing of
 * one test's app runs on into the next. While the test runs, the app's System.exit ends the action
 * that called it, not the host.
 */
public class AppProcess extends ExternalResource {

	@Override
	@SuppressWarnings("removal")
	protected void before() throws Throwable {
		StubServer.start();
		System.setSecurityManager(AppHost.NO_EXIT);
	}

	@Override
	@SuppressWarnings("removal")
	protected void after() {
		AppHost.endProcess();
		System.setSecurityManager(null);
	}
}
