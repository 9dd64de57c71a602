/*
 * Checks how addresses sort, compare and check passwords. Users come before groups and each kind
 * sorts by name, equality and hash code follow only kind and id, and checkPassword compares the
 * given hash with the stored one.
 */
package de.obraRa.hwrchat.model;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class AddressTest {

	@Test
	void usersSortBeforeGroupsThenByName() {
		User bert = new User("bert", 0, 2);
		User anna = new User("anna", 0, 3);
		Group aGroup = new Group("aaa", anna, 1);
		Group zGroup = new Group("zzz", anna, 4);
		List<Address> addresses = new ArrayList<Address>(List.of(zGroup, bert, aGroup, anna));
		Collections.sort(addresses);
		assertEquals(List.of(anna, bert, aGroup, zGroup), addresses);
	}

	@Test
	void equalByKindAndId() {
		User user = new User("anna", 0, 7);
		// Name and password hash differ but the id 7 matches, so both users must count as equal
		// and hash alike.
		assertEquals(user, new User("renamed", 5, 7));
		assertEquals(user.hashCode(), new User("renamed", 5, 7).hashCode());
		assertNotEquals(user, new User("anna", 0, 8));
		assertNotEquals(user, new Group("anna", user, 7));
	}

	@Test
	void checkPasswordComparesHash() {
		User user = new User("anna", "secret".hashCode(), 1);
		assertTrue(user.checkPassword("secret".hashCode()));
		assertFalse(user.checkPassword("Secret".hashCode()));
	}
}
