/*
 * Plain mutable holder for three strings, an original language, a message text and a target
 * language, each read and written through its own getter and setter with no checking or
 * conversion.
 */
package com.dalrolio.chatservice.customadapters;

public class TranslateNewParams {
	private String originalLang;
	private String translateMsg;
	private String targetLang;

	public String getOriginalLang() {
		return originalLang;
	}

	public void setOriginalLang(String originalLang) {
		this.originalLang = originalLang;
	}

	public String getTranslateMsg() {
		return translateMsg;
	}

	public void setTranslateMsg(String translateMsg) {
		this.translateMsg = translateMsg;
	}
	public String getTargetLang() {
		return targetLang;
	}

	public void setTargetLang(String targetLang) {
		this.targetLang = targetLang;
	}
}
