/*
 * Maps fixed string keys, grouped as titles, buttons, menu items and tips, to display text
 * supplied by the caller at construction. Each public constant is a lookup key; the constructor
 * stores one caller string under each, and the two getTextByKey overloads read the map, one
 * falling back to the key itself when no usable text exists, the other filling a {0} placeholder.
 * No method shown changes the map after construction.
 */
package com.dalrolio.chatservice.viewstructs;

import java.util.HashMap;
import java.util.Map;

public class HSChatText {

	//标题
	public static final String TITLE_CHAT = "105316";
	public static final String TITLE_ALLIANCEMSG = "115929";

	//按钮
	public static final String BTN_SEND = "105302";
	public static final String BTN_COUNTRY = "105300";
	public static final String BTN_ALLIANCE = "105602";
	public static final String BTN_JOIN_NOW = "115068";
	public static final String BTN_CONFIRM = "confirm";
	public static final String BTN_CANCEL = "cancel_btn_label";

	//消息菜单
	public static final String MENU_SENDMSG = "105308";
	public static final String MENU_COPY = "105304";
	public static final String MENU_BAN = "105207";
	public static final String MENU_UNBAN = "105209";
	public static final String MENU_VIEWPLAYER = "105309";
	public static final String MENU_SHIELD = "105312";
	public static final String MENU_UNSHIELD = "105315";
	public static final String MENU_INVITE = "108584";
	public static final String MENU_JOIN = "115020";
	public static final String MENU_BATTLEREPORT = "115281";
	public static final String MENU_TRANSLATE = "105326";
	public static final String MENU_ORIGINALLAN = "105322";
	public static final String MENU_SHIELD_PLAYERCHAT = "115922";
	public static final String MENU_SHIELD_ALLIANCECHAT = "115923";

	//提示语
	public static final String TIP_SENDMSG_WARN = "105307";
	public static final String TIP_BAN = "105210";
	public static final String TIP_SHIELD_PLAYER = "105313";
	public static final String TIP_TRANSLATED_BY = "105321";
	public static final String TIP_DOWNLOADMORE = "105502";
	public static final String TIP_REFRESH = "104932";
	public static final String TIP_SYSTEM = "115181";
	public static final String TIP_INVITE = "115182";
	public static final String TIP_BATTLEREPORT = "115282";
	public static final String TIP_ADDALLIANCE_REWARD = "115168";
	public static final String TIP_ADDALLIANCE_COIN = "115169";
	public static final String TIP_ADDALLIANCE_REWARD_SENDBYMAIL = "115170";
	public static final String TIP_SHIELD_PLAYER_CHATTO_ALLIANCE = "115925";
	public static final String TIP_SHIELD_ALLIANCE_CHATTO_ALLIANCE = "115926";
	public static final String TIP_LOADING = "114110";

	public static final String TIP_JOIN_ALLIANCE = "E100068";
	public static final String TIP_PULLDOWN = "105327";
	public static final String TIP_NOPULLDOWN = "105328";
	public static final String FLYHINT_DOWN_MIN = "105324";
	public static final String FLYHINT_DOWN_SECOND = "105325";

	/**
	 * Key constant to display string; after construction it holds one entry for each of the 42
	 * distinct key constants, whose values may still be null or empty.
	 */
	private Map<String, String> textMap;

	/**
	 * Parameters are matched to keys by name, not by the order of the constants or of the puts:
	 * btnCountry comes before btnSend in the argument list, so callers must pass strings in
	 * exactly this positional order or labels land under the wrong key.
	 */
	public HSChatText(String tipJoinAlliance,  String menuJoin, String menuBan,
			String menuUnban, String tipBan, String btnCountry, String btnSend,
			String menuCopy, String tipSendMsgWarn, String menuSendMsg,
			String menuViewPlayer, String menuShield, String tipShieldPlayer,
			String menuUnshield, String titleChat, String tipTranslatedBy, String menuOriginalLan,
			String tipDownloadMore, String btnAlliance, String menuInvite, String menuShieldPlayerChat, String menuShieldAllianceChat,
			String tipShieldPlayerChatToAlliance,String tipShieldAllianceChatToAlliance,
			String titleAllianceMsg,String tipSystem,String tipInvite, String menuBattleReport, String tipBattleReport,
			String tipAddAllianceReward, String tipAddAllianceCoin, String tipAddAllianceRewardSendByMail,
			String menuTranslate, String tipPullDown, String tipNoPullDown, String flyhintDownMin, String flyhintDownSecond,String btnJoinNow,
			String confirm,String cancel_btn_label,String tipLoading,String tipRefresh) {

		// A fresh map per instance; since every constant value differs, no put overwrites an
		// earlier one.
		textMap = new HashMap<String, String>();
		textMap.put(TIP_JOIN_ALLIANCE, tipJoinAlliance);
		textMap.put(MENU_JOIN, menuJoin);
		textMap.put(MENU_BAN, menuBan);
		textMap.put(MENU_UNBAN, menuUnban);
		textMap.put(TIP_BAN, tipBan);
		textMap.put(BTN_SEND, btnSend);
		textMap.put(BTN_COUNTRY, btnCountry);
		textMap.put(MENU_COPY, menuCopy);
		textMap.put(TIP_SENDMSG_WARN, tipSendMsgWarn);
		textMap.put(MENU_SENDMSG, menuSendMsg);
		textMap.put(MENU_VIEWPLAYER, menuViewPlayer);
		textMap.put(MENU_SHIELD, menuShield);
		textMap.put(TIP_SHIELD_PLAYER, tipShieldPlayer);
		textMap.put(MENU_UNSHIELD, menuUnshield);
		textMap.put(TITLE_CHAT, titleChat);
		textMap.put(TIP_TRANSLATED_BY, tipTranslatedBy);
		textMap.put(MENU_ORIGINALLAN, menuOriginalLan);
		textMap.put(TIP_DOWNLOADMORE, tipDownloadMore);
		textMap.put(BTN_ALLIANCE, btnAlliance);
		textMap.put(MENU_INVITE, menuInvite);
		textMap.put(MENU_SHIELD_PLAYERCHAT, menuShieldPlayerChat);
		textMap.put(MENU_SHIELD_ALLIANCECHAT, menuShieldAllianceChat);
		textMap.put(TIP_SHIELD_PLAYER_CHATTO_ALLIANCE, tipShieldPlayerChatToAlliance);
		textMap.put(TIP_SHIELD_ALLIANCE_CHATTO_ALLIANCE, tipShieldAllianceChatToAlliance);
		textMap.put(TITLE_ALLIANCEMSG, titleAllianceMsg);
		textMap.put(TIP_SYSTEM, tipSystem);
		textMap.put(TIP_INVITE, tipInvite);
		textMap.put(MENU_BATTLEREPORT, menuBattleReport);
		textMap.put(TIP_BATTLEREPORT, tipBattleReport);
		textMap.put(TIP_ADDALLIANCE_REWARD,tipAddAllianceReward);
		textMap.put(TIP_ADDALLIANCE_COIN,tipAddAllianceCoin);
		textMap.put(TIP_ADDALLIANCE_REWARD_SENDBYMAIL,tipAddAllianceRewardSendByMail);
		textMap.put(MENU_TRANSLATE,menuTranslate);
		textMap.put(TIP_PULLDOWN,tipPullDown);
		textMap.put(TIP_NOPULLDOWN,tipNoPullDown);
		textMap.put(FLYHINT_DOWN_MIN,flyhintDownMin);
		textMap.put(FLYHINT_DOWN_SECOND,flyhintDownSecond);
		textMap.put(BTN_JOIN_NOW,btnJoinNow);
		textMap.put(BTN_CONFIRM,confirm);
		textMap.put(BTN_CANCEL,cancel_btn_label);
		textMap.put(TIP_LOADING, tipLoading);
		textMap.put(TIP_REFRESH, tipRefresh);
	}

	/**
	 * Returns the stored text when it is non-null and non-empty, otherwise the key itself, so a
	 * missing BTN_SEND label shows "105302" instead of a blank; an empty map instead yields the
	 * marker "not initialized".
	 */
	public String getTextByKey(String key) {
		if(textMap !=null && textMap.size() == 0){
			return "not initialized";
		}

		// Looks the key up as many as three times; an unknown key and a key stored with null or ""
		// both fall to the else branch.
		if(textMap.get(key) !=null && !textMap.get(key).isEmpty()){
			return textMap.get(key);
		}else{
			return key;
		}

	}

	/**
	 * Unlike the one-argument overload, this returns null for an unknown key and "" for an empty
	 * map, with no fallback to the key.
	 */
	public String getTextByKey(String key,String replaceStr) {
		if(textMap !=null && textMap.size() == 0){
			return "";
		}
		String text = textMap.get(key);
		// String.replace substitutes every occurrence: text "Join {0} now" with replaceStr "X"
		// becomes "Join X now"; text without {0} is returned unchanged.
		if(text != null && text.contains("{0}")){
			text = text.replace("{0}", replaceStr);
		}
		return text;
	}
     
}
