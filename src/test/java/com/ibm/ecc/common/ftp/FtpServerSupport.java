package com.ibm.ecc.common.ftp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Runs an embedded Apache FtpServer on a free loopback port, with a temporary home folder, one
 * user who may write and log in many times at once, and one who may only read.
 */
public abstract class FtpServerSupport {

	static final String USER = "user";

	static final String PASSWORD = "secret";

	static final String READER = "reader";

	static FtpServer server;

	static int port;

	static File home;

	@BeforeAll
	static void startServer() throws Exception {
		home = Files.createTempDirectory("ftphome").toFile();
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		listenerFactory.setPort(0);
		Listener listener = listenerFactory.createListener();
		serverFactory.addListener("default", listener);
		ConnectionConfigFactory connectionConfig = new ConnectionConfigFactory();
		connectionConfig.setMaxLogins(20);
		serverFactory.setConnectionConfig(connectionConfig.createConnectionConfig());
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(Arrays.<Authority>asList(new WritePermission(),
				new ConcurrentLoginPermission(20, 20)));
		UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
		userManager.save(user);
		BaseUser reader = new BaseUser(user);
		reader.setName(READER);
		reader.setAuthorities(Arrays.<Authority>asList(new ConcurrentLoginPermission(20, 20)));
		userManager.save(reader);
		serverFactory.setUserManager(userManager);
		server = serverFactory.createServer();
		server.start();
		port = listener.getPort();
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	/**
	 * Puts a file of random bytes into the server's home folder and returns its content.
	 */
	static byte[] remoteFile(String name, int length) throws Exception {
		byte[] bytes = new byte[length];
		new Random(length).nextBytes(bytes);
		Files.write(new File(home, name).toPath(), bytes);
		return bytes;
	}

	static byte[] remoteBytes(String name) throws Exception {
		return Files.readAllBytes(new File(home, name).toPath());
	}

	/**
	 * Counts this process's open handles on a file, as Linux lists them under /proc/self/fd.
	 */
	static int openHandles(File file) {
		int count = 0;
		File[] fds = new File("/proc/self/fd").listFiles();
		for (int i = 0; i < fds.length; i++) {
			try {
				if (Files.readSymbolicLink(fds[i].toPath()).equals(file.getAbsoluteFile().toPath())) {
					count++;
				}
			} catch (IOException e) {
				// a handle closed meanwhile
			}
		}
		return count;
	}
}
