/*
 * Holds one chat message for display as public fields: sender identity, alliance tag, VIP text,
 * avatars, original and translated text, and a numeric post code that sorts the message into
 * kinds. The constructor sets every instance field except currentText; the helper methods only
 * read fields, building labels, testing the post code and splitting the time string into two
 * parts.
 */
package com.dalrolio.chatservice.viewstructs;

public final class HSChatInfo {
    public static String TAG = "HSChatInfo";
    public boolean isSelfMsg;
    public int sessionType;
    public String headPic;
    public String customHead;
    public String uid;
    public String name;
    public String vip;
    public String asn;
    public String allianceId;
    public int gmod;
    public int post;
    public String time;
    public String originalLang;
    public String translateMsg;
    public String reportUid;
    public String currentText;
    public static String tempLang;
    public String msg;
    public HSChatInfo(boolean isSelfMsg, int sessionType, int post, int gmod, String vip, String time,
                      String uid,String name, String asn, String allianceId,String msg,
                      String translateMsg,String headPic,String reportUid,String originalLang,String customHead) {
        this.isSelfMsg = isSelfMsg;
        this.sessionType = sessionType;
        this.vip = vip;
        this.time = time;
        this.msg = msg;
        this.name = name;
        this.headPic = headPic;
        this.customHead = customHead;
        this.uid = uid;
        this.asn = asn;
        this.post = post;
        this.gmod = gmod;
        this.translateMsg = translateMsg;
        this.allianceId = allianceId;
        this.reportUid = reportUid;
        this.originalLang = originalLang;
    }

    /**
     * An empty asn means no alliance; asn must not be null, or the equals call throws.
     */
    public boolean isInAlliance() {
        return !asn.equals("");
    }

    /**
     * For asn "ABC" this gives "(ABC) ", with a trailing space so a name can follow directly;
     * outside an alliance it gives an empty string.
     */
    public String getAllianceLabel() {
        return isInAlliance() ? "(" + asn + ") " : "";
    }

    public String getVipLabel() {
        return vip + " ";
    }

    public boolean isBattleReport() {
        return post == 4;
    }

    public boolean isAnnounceInvite() {
        return post == 3;
    }

    /**
     * 是否为系统信息
     */
    public boolean isSystemMessage(){
        // Any nonzero post counts, so battle reports (post 4) and invites (post 3) are system
        // messages too.
        return post != 0;
    }

    public String getSendDate(){
        // Splits on runs of spaces, so "A  B" gives date "A"; a time with no space, a leading
        // space or a third part gives a length other than 2 and an empty result.
        String[] strs = time.split("[ ]+");
        if(strs.length == 2){
            return strs[0];
        }
        return "";
    }

    public String getSendTime(){
        // Same split as getSendDate, returning the second part, or an empty string when there are
        // not exactly two parts.
        String[] strs = time.split("[ ]+");
        if(strs.length == 2){
            return strs[1];
        }
        return "";
    }
}
