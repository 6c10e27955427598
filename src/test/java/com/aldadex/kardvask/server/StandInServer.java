package com.aldadex.kardvask.server;

import com.aldadex.kardvask.constant.Constant;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * A test's conference server: the stand-in on a free port, serving a new temporary folder, with
 * the app's server setting pointed at it for the test and set back afterwards.
 */
public class StandInServer extends ExternalResource {
	private final TemporaryFolder folder = new TemporaryFolder();
	private String savedBaseUrl;
	private ConferenceServer server;

	@Override
	protected void before() throws IOException {
		folder.create();
		savedBaseUrl = Constant.baseUrl;
		start();
	}

	@Override
	protected void after() {
		server.stop();
		Constant.baseUrl = savedBaseUrl;
		folder.delete();
	}

	/** Starts the stand-in, again after {@link #stop()} on a new port. */
	public void start() throws IOException {
		server = ConferenceServer.start(folder.getRoot(), 0);
		Constant.baseUrl = "http://127.0.0.1:" + server.getPort() + "/";
	}

	public void stop() {
		server.stop();
	}

	/** The folder served, where uploads also land. */
	public File getFolder() {
		return folder.getRoot();
	}

	public List<Map<String, String>> getReceived(String path) {
		return server.getReceived(path);
	}
}
