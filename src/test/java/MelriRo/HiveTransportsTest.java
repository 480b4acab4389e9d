/*
 * Tests connecting the Hive data source over several transports, each against a HiveServer2Stub
 * started on a free port (0) and stopped in a finally block. Each test builds a
 * semicolon-separated settings string. It then either runs SELECT 42 through it with assertQueries
 * or uses assertFails to expect the connect call to throw with a given message fragment. The
 * ZooKeeper test starts an in-process ZooKeeper server and registers the stub's port under two
 * nodes. The SSH test starts an Apache SSHD server that accepts one user and allows any port
 * forwarding, and the TLS test sets and clears JVM trust-store properties around its calls.
 */
package MelriRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hiveserver2.HiveServer2Stub;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.Test;

/** The Hive provider over HTTP, TLS and ZooKeeper discovery against the HiveServer2 stand-in; SSH and Kerberos errors. */
public class HiveTransportsTest {

	/**
	 * Passes only if connecting throws and the message contains the fragment; fail() throws
	 * AssertionError, an Error rather than an Exception, so it escapes the catch and fails the
	 * test.
	 */
	static void assertFails(String settings, String message) throws Exception {
		try {
			HiveDataSourceTest.connect(settings);
			fail(settings);
		} catch (Exception error) {
			assertTrue(error.getMessage(), error.getMessage().contains(message));
		}
	}

	/**
	 * The expected 42 is boxed to an Integer, so the first cell of the first row must be an
	 * Integer; a Long or a String would not be equal. If an assertion throws, disconnect is not
	 * reached.
	 */
	static void assertQueries(String settings) throws Exception {
		HiveDataSource source = HiveDataSourceTest.connect(settings);
		assertEquals(42, HiveDataSourceTest.query(source, "SELECT 42").get(0)[0]);
		source.disconnect();
	}

	@Test
	public void queriesOverHttp() throws Exception {
		HiveServer2Stub stub = HiveServer2Stub.start(0, "hive", "secret", true, false);
		try {
			assertQueries("Port=" + stub.port + ";TransportMode=HTTP;HTTPPath=/cliservice;User=hive;Password=secret");
			// A wrong password must surface the HTTP 401 status in the error message.
			assertFails("Port=" + stub.port + ";TransportMode=HTTP;User=hive;Password=wrong", "401");
		} finally {
			stub.stop();
		}
	}

	@Test
	public void queriesOverTlsWhenTheCertificateIsTrusted() throws Exception {
		HiveServer2Stub stub = HiveServer2Stub.start(0, "hive", "secret", false, true);
		String settings = "Port=" + stub.port + ";UseSSL=true;User=hive;Password=secret";
		try {
			// Before any trust store is set, the JVM's default trust store does not trust the
			// stub's certificate, so the handshake must fail with the PKIX error.
			assertFails(settings, "PKIX path building failed");
			// These properties are JVM-wide, which is why the finally block clears both after the
			// test.
			System.setProperty("javax.net.ssl.trustStore", HiveServer2Stub.keyStore().toString());
			System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
			assertQueries(settings);
		} finally {
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
			stub.stop();
		}
	}

	@Test
	public void findsTheServerThroughZooKeeper() throws Exception {
		File data = Files.createTempDirectory("zookeeper").toFile();
		// Snapshots and the transaction log share one temporary directory; 2000 is the tick time
		// in milliseconds.
		ZooKeeperServer server = new ZooKeeperServer(data, data, 2000);
		// Port 0 lets the system pick a free port, read back with getLocalPort; 10 caps the number
		// of client connections.
		ServerCnxnFactory factory = ServerCnxnFactory.createFactory(new InetSocketAddress("localhost", 0), 10);
		factory.startup(server);
		HiveServer2Stub stub = HiveServer2Stub.start(0, null, null);
		ZooKeeper client = new ZooKeeper("localhost:" + factory.getLocalPort(), 5000, event -> { });
		try {
			// HiveServer2 registers itself by name (serverUri=host:port;...) or with its settings as the node's data
			for (String node : new String[] { "/byname", "/bydata" })
				client.create(node, new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
			// Here the child node's name carries serverUri=localhost:port, so host and port must
			// be parsed from the name rather than from the node's data.
			client.create("/byname/serverUri=localhost:" + stub.port + ";version=2.3.9;sequence=0000000000", new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
			client.create("/bydata/hiveserver2-1", ("hive.server2.thrift.bind.host=localhost;hive.server2.thrift.port=" + stub.port).getBytes(), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
			// Port is the ZooKeeper port, not the stub's, and the namespace is left open so each
			// call appends the node to read.
			String settings = "Port=" + factory.getLocalPort() + ";AuthScheme=NOSASL;UseZooKeeperDiscovery=true;ZooKeeperTimeout=5;ZooKeeperNamespace=";
			assertQueries(settings + "byname");
			assertQueries(settings + "bydata");
			// A namespace with no node must fail with ZooKeeper's NoNode error for that path.
			assertFails(settings + "missing", "NoNode for /missing");
		} finally {
			client.close();
			stub.stop();
			factory.shutdown();
			server.shutdown();
		}
	}

	@Test
	public void queriesThroughAnSshTunnel() throws Exception {
		SshServer ssh = SshServer.setUpDefaultServer();
		ssh.setHost("localhost");
		// The host key is generated into a new temporary file for each run.
		ssh.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(Files.createTempDirectory("ssh").resolve("host.key")));
		ssh.setPasswordAuthenticator((user, password, session) -> "tunnel".equals(user) && "secret".equals(password));
		// Lets the tunnel forward to the stub's port.
		ssh.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
		ssh.start();
		HiveServer2Stub stub = HiveServer2Stub.start(0, null, null);
		try {
			String settings = "Port=" + stub.port + ";AuthScheme=NOSASL;UseSSH=true;SSHServer=localhost;SSHPort=" + ssh.getPort() + ";SSHUser=tunnel;SSHPassword=secret";
			assertQueries(settings);
			// A fingerprint that does not match the generated host key must stop the connection
			// with a host key error.
			assertFails(settings + ";SSHServerFingerPrint=MD5:00:11:22:33:44:55:66:77:88:99:aa:bb:cc:dd:ee:ff", "HostKey has been changed");
		} finally {
			stub.stop();
			// true stops the SSH server immediately instead of waiting for open sessions.
			ssh.stop(true);
		}
	}

	@Test
	public void kerberosFailsWithoutATicket() throws Exception {
		HiveServer2Stub stub = HiveServer2Stub.start(0, "hive", "secret");
		try {
			// no KDC or ticket exists here
			assertFails("Port=" + stub.port + ";AuthScheme=KERBEROS", "Kerberos login failed");
		} finally {
			stub.stop();
		}
	}
}
