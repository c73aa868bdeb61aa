package com.symevan.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

public class JsonUtilTest {
	static class Card {
		String pan;
		int expiry;
		String holder;

		Card() {
		}

		Card(String pan, int expiry) {
			this.pan = pan;
			this.expiry = expiry;
		}
	}

	@Test
	public void formatsWithNullsAndParsesBack() {
		assertEquals("{\"pan\":\"4111\",\"expiry\":2712,\"holder\":null}", JsonUtil.format(new Card("4111", 2712)));
		assertEquals("null", JsonUtil.format(null));
		assertEquals("%7B%22pan%22%3Anull%2C%22expiry%22%3A0%2C%22holder%22%3Anull%7D", JsonUtil.formatURLString(new Card()));
		Card c = (Card) JsonUtil.parse("{\"pan\":\"5500\",\"expiry\":3001}", Card.class);
		assertEquals("5500", c.pan);
		assertEquals(3001, c.expiry);
		List list = JsonUtil.parseList("[{\"pan\":\"1\"},{\"pan\":\"2\"}]", Card[].class);
		assertEquals("2", ((Card) list.get(1)).pan);
	}
}
