import com.ibm.ecc.common.ftp.FTPClient;
import com.ibm.ecc.common.ftp.MultiThreadFTPClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Lists a remote folder, shows the size and date of a file in it, uploads a copy of that file and
 * downloads it with three threads.
 * 
 * java -cp target/classes examples/FtpExample.java HOST PORT USER PASSWORD REMOTE LOCAL
 */
public class FtpExample {

	public static void main(String[] args) throws Exception {
		if (args.length != 6) {
			System.err.println("usage: FtpExample HOST PORT USER PASSWORD REMOTE LOCAL");
			System.exit(2);
		}
		String host = args[0];
		int port = Integer.parseInt(args[1]);
		String remote = args[4];
		String local = args[5];

		FTPClient client = new FTPClient();
		client.connect(host, port);
		client.login(args[2], args[3]);
		int slash = remote.lastIndexOf('/');
		String folder = slash < 0 ? null : remote.substring(0, slash + 1);
		System.out.println("Listing of " + (folder == null ? "the login folder" : folder) + ":");
		System.out.print(client.listDir(folder));
		System.out.println("Size of " + remote + ": " + client.size(remote));
		System.out.println("Modified: " + client.getLastModifyTime(remote));

		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		client.download(remote, copy);
		client.upload(remote + ".copy", new ByteArrayInputStream(copy.toByteArray()));
		System.out.println("Uploaded a copy as " + remote + ".copy");
		client.disconnect();

		MultiThreadFTPClient multi = new MultiThreadFTPClient(3);
		multi.connect(host, port);
		multi.login(args[2], args[3]);
		multi.download(remote, local);
		multi.disconnect();
		System.out.println("Downloaded " + remote + " to " + local + " with 3 threads");
	}
}
