/*
 * Checks that RequestAppInfoHandleDo refuses an app-config reply that is not JSON, and one whose
 * status is 0, by returning false and writing the reason to FParame.ErrorString.
 */
package com.milelix.httpconn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milelix.tools.FParame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestHandleTest {

	@Test
	public void appConfigThatIsNotJsonOrRefusedIsNotTaken() {
		// The refused reply carries basic_url "x", so BasicUrl still reading "kept" shows that
		// neither reply was applied.
		FParame.BasicUrl = "kept";
		assertFalse(RequestHandle.RequestAppInfoHandleDo("<html>502 Bad Gateway</html>"));
		assertTrue(FParame.ErrorString.startsWith("app config error"));
		assertFalse(RequestHandle.RequestAppInfoHandleDo("{\"status\":0,\"message\":\"unknown app_id\",\"basic_url\":\"x\"}"));
		assertEquals("unknown app_id", FParame.ErrorString);
		assertEquals("kept", FParame.BasicUrl);
	}
}
