/*
 * Drives a login load test. It holds a list of credentials plus a target host and port, and builds
 * the table model and the connection dialog. On request it opens one session per credential. The
 * dialog sets host and port back on the runner before calling startSessions, which reads them when
 * it builds each session's address.
 */
package com.peltalor.api.japi.loadtest;

import com.peltalor.api.LoginParams;
import com.peltalor.api.japi.JSession;

import java.util.ArrayList;
import java.util.List;

public class TestRunner {

	private List<JSession> sessions = new ArrayList<JSession>();
	private List<Credentials> credentials;
	private String ip;
	private int port;
	private ConnectionDialog dialog;
	private TestTableModel tableModel;

	public List<Credentials> getCredentials() {
		return credentials;
	}

	public TestRunner(List<Credentials> credentials, String ip, int port) {
		this.credentials = credentials;
		this.ip = ip;
		this.port = port;
		// Credentials must be set before this call, because the table model creates one row per
		// credential while it is being built.
		createUi();
	}

	private void createUi() {

		tableModel = new TestTableModel(this);

		dialog = new ConnectionDialog(this, tableModel);

	}

	public static final void main(String[] args) {

		Credentials cred1 = new Credentials();
		Credentials cred2 = new Credentials();

		cred1.setUsername("TESTUSER1");
		cred1.setPassword("CHANGEME1");

		cred2.setUsername("TESTUSER2");
		cred2.setPassword("CHANGEME2");

		List<Credentials> creds = new ArrayList<Credentials>();
		creds.add(cred1);
		creds.add(cred2);

		// the STAS server to test is a setting: -Dloadtest.host=... -Dloadtest.port=...
		new TestRunner(creds, System.getProperty("loadtest.host"), Integer.getInteger("loadtest.port", 0));

	}

	private LoginParams createSessionConfig(Credentials cred) {

		LoginParams config = new LoginParams();

		config.username = cred.getUsername();
		config.password = cred.getPassword();
		config.addresses = new ArrayList<String>();
		config.addresses.add("socket://" + ip + ":" + port);
		config.receiveTimeoutSeconds = 15;
		config.heartbeatSeconds = 30;

		return config;
	}

	public void startSessions() {

		int sessionNumb = 0;
		for (Credentials cred : credentials) {
			JSession s = new JSession(false);
			// The row index follows list order, matching the rows the table model made. The row is
			// attached as a listener before the request is sent.
			tableModel.assignSession(s, sessionNumb++);
			s.sendOrderRequest(createSessionConfig(cred), null);
		}

	}

	public void setIp(String ip) {
		this.ip = ip;

	}

	public void setPort(int port) {
		this.port = port;

	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

}
