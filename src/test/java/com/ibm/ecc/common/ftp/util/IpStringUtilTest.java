/*
 * Checks that IpStringUtil reads the host address and port from an FTP passive-mode reply.
 */
package com.ibm.ecc.common.ftp.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class IpStringUtilTest {

	@Test
	void passiveReplyGivesIpAndPort() {
		String reply = "227 Entering Passive Mode (127,0,0,1,19,136)";
		assertEquals("127.0.0.1", IpStringUtil.getIp(reply));
		// The last two numbers give the port: 19*256 + 136 = 5000.
		assertEquals(5000, IpStringUtil.getPort(reply));
		assertEquals(-1, IpStringUtil.getPort("227 Entering Passive Mode (127,0,0,1)"));
	}
}
