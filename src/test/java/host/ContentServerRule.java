package host;

import org.junit.rules.ExternalResource;

/** Runs the content server stand-in on its port for each test. */
public class ContentServerRule extends ExternalResource {

	public ContentServer server;

	@Override
	protected void before() throws Throwable {
		server = ContentServer.start(AppHost.CONTENT_PORT);
	}

	@Override
	protected void after() {
		server.stop();
	}
}
