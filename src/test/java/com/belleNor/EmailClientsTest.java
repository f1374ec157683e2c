/*
 * Checks that EmailClients.contains matches every enum constant's name in its own case, in lower
 * case and in mixed case, and returns false for null and for a name that is not a constant.
 */
package com.belleNor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EmailClientsTest {

	@Test
	void containsFindsEachNameWhateverItsCase() {
		for (EmailClients client : EmailClients.values()) {
			assertTrue(EmailClients.contains(client.name().toLowerCase()), client.name());
			assertTrue(EmailClients.contains(client.name()), client.name());
		}
		assertTrue(EmailClients.contains("gMaIl"));
		assertFalse(EmailClients.contains(null));
		assertFalse(EmailClients.contains("Exchange"));
	}

}
