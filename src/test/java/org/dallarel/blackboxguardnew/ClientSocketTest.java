/*
 * Checks that ClientSocket logs in to the stored address and records the session id that the
 * camera reports. Also checks that both connect calls return false when nothing listens at the
 * address.
 */
package org.dallarel.blackboxguardnew;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClientSocketTest extends AppTest {
	@Test
	public void connectServerLogsInToTheStoredAddressAndKeepsTheSessionId() throws Exception {
		LeopardBoxActivity main = startApp();
		assertTrue(ClientSocket.connectServer(main));
		assertTrue(camera.heard.contains("login: session " + ClientSocket.sessionId));
	}

	@Test
	public void connectServerFailsWhereNothingListens() {
		LeopardBoxActivity main = startApp();
		// The address changes only after startApp, so just the connect calls below meet the
		// address where nothing listens.
		noCamera();
		assertFalse(ClientSocket.connectServer(main));
		assertFalse(ClientSocket.connectEventServer(main));
	}
}
