/*
 * Plain JUnit checks of the chat data classes: the name lists kept by BanPlayerManager and
 * PlayerManager, the labels and date/time split of an HSChatInfo line, and the text lookup of
 * HSChatText.
 */
package com.dalrolio.chatservice.viewstructs;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** The chat's data rules (plain JUnit). The managers are singletons: each test uses its own names. */
public class ChatDataTest {
	@Test
	public void banListKeepsOneEntryPerExactName() {
		BanPlayerManager bans = BanPlayerManager.getInstance();
		// The second add of the same name is ignored, and lookups match case exactly.
		bans.addBanPlayer("banA");
		bans.addBanPlayer("banA");
		bans.addBanPlayer("banB");
		assertEquals(1, bans.banNameList.stream().filter("banA"::equals).count());
		assertFalse(bans.isInBanList("BANA"));
		bans.removeBanPlayer("banA");
		assertFalse(bans.isInBanList("banA"));
		assertTrue(bans.isInBanList("banB"));
	}

	@Test
	public void blockAndBanListsAreKeptApart() {
		PlayerManager players = PlayerManager.getInstance();
		players.addManagerPlayer("pmBlocked", PlayerManager.BLOCK_LIST);
		players.addManagerPlayer("pmBlocked", PlayerManager.BLOCK_LIST);
		players.addManagerPlayer("pmBanned", PlayerManager.BAN_LIST);
		// Type 3 is neither list, so the name lands in none and lookups with type 3 find nothing.
		players.addManagerPlayer("pmOther", 3);
		assertEquals(1, players.blockNameList.stream().filter("pmBlocked"::equals).count());
		assertTrue(players.isInManagerList("pmBlocked", PlayerManager.BLOCK_LIST));
		assertFalse(players.isInManagerList("pmBlocked", PlayerManager.BAN_LIST));
		assertFalse(players.isInManagerList("pmBanned", PlayerManager.BLOCK_LIST));
		assertFalse(players.blockNameList.contains("pmOther") || players.banNameList.contains("pmOther"));
		assertFalse(players.isInManagerList("pmBlocked", 3));

		// A remove with the wrong type leaves the ban entry in place.
		players.removeManagerPlayer("pmBanned", 3);
		players.removeManagerPlayer("pmBanned", PlayerManager.BLOCK_LIST);
		assertTrue(players.isInManagerList("pmBanned", PlayerManager.BAN_LIST));
		players.removeManagerPlayer("pmBanned", PlayerManager.BAN_LIST);
		assertFalse(players.isInManagerList("pmBanned", PlayerManager.BAN_LIST));
		assertTrue(players.isInManagerList("pmBlocked", PlayerManager.BLOCK_LIST));
	}

	private static HSChatInfo line(int post, String asn, String time) {
		// Only the post type, alliance tag and send time vary; the VIP label is always "VIP3".
		return new HSChatInfo(false, 0, post, 0, "VIP3", time, "u1", "name", asn, "a1", "hi", "", "", "", "en", "");
	}

	@Test
	public void chatLineLabelsAndDateTime() {
		HSChatInfo member = line(0, "ABC", "2 12:30");
		// A tag is wrapped in parentheses with a trailing space; an empty tag gives an empty
		// label.
		assertEquals("(ABC) ", member.getAllianceLabel());
		assertEquals("", line(0, "", "2 12:30").getAllianceLabel());
		assertEquals("VIP3 ", member.getVipLabel());
		assertFalse(member.isSystemMessage());
		// Post type 4 is a system message and a battle report; type 3 is an announcement invite
		// but no battle report.
		assertEquals(Arrays.asList(true, true, false), Arrays.asList(line(4, "", "").isSystemMessage(),
				line(4, "", "").isBattleReport(), line(4, "", "").isAnnounceInvite()));
		assertTrue(line(3, "", "").isAnnounceInvite());
		assertFalse(line(3, "", "").isBattleReport());

		// "2 12:30" splits at the whitespace into date "2" and time "12:30"; several spaces still
		// split the same way.
		assertEquals("2", member.getSendDate());
		assertEquals("12:30", member.getSendTime());
		assertEquals("12:30", line(0, "", "2   12:30").getSendTime());
		// No space, or more than one separated part before the time, gives empty date and time.
		for (String time : new String[] { "12:30", "1 2 12:30" }) {
			assertEquals("", line(0, "", time).getSendDate());
			assertEquals("", line(0, "", time).getSendTime());
		}
	}

	@Test
	public void chatTextFallsBackToKeyAndFillsPlaceholder() throws Exception {
		// The first public constructor takes the texts positionally, so it is called by reflection
		// with 42 entries.
		Object[] texts = new Object[42];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = "text" + i;
		}
		texts[0] = "Join {0} now, {0}!";
		// A null and an empty entry, for the fallback checks below.
		texts[1] = null;
		texts[2] = "";
		HSChatText chat = (HSChatText) HSChatText.class.getConstructors()[0].newInstance(texts);
		// BTN_SEND reads entry 6 and BTN_COUNTRY entry 5.
		assertEquals("text6", chat.getTextByKey(HSChatText.BTN_SEND));
		assertEquals("text5", chat.getTextByKey(HSChatText.BTN_COUNTRY));
		// The lookup hands back the key itself for these two, the fallback this test sets up with
		// the null and empty entries.
		assertEquals(HSChatText.MENU_JOIN, chat.getTextByKey(HSChatText.MENU_JOIN));
		assertEquals(HSChatText.MENU_BAN, chat.getTextByKey(HSChatText.MENU_BAN));
		// Entry 0's placeholder {0} is filled at each place it appears with the argument "ABC".
		assertEquals("Join ABC now, ABC!", chat.getTextByKey(HSChatText.TIP_JOIN_ALLIANCE, "ABC"));
		// Entry 41 has no placeholder, so the argument leaves it unchanged.
		assertEquals("text41", chat.getTextByKey(HSChatText.TIP_REFRESH, "ABC"));
	}
}
