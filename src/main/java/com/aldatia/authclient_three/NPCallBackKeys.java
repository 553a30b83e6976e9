package com.aldatia.authclient_three;

/** Listener codes sent by NPPlayGameSDK (see its header comment). */
public enum NPCallBackKeys {
		SignOutSuccess(0)
	,	NPSignInSuccess(1)
	,	NotGooglePlaySignIn(2)
	,	QuestComplete(3)
	,	QuestReward(4)
	,	GooglePlaySignInSuccess(10)
	,	BindindSuccess(24)
	,	SwitchAccountSuccess(25)
	,	AccountTransferSuccess(35)
	,	Fail(-1)
	,	BindFailure(-21)
	,	SwitchAccountError(-25)
	,	SwitchBindDialogClose(-26)
	,	AccountTransferDialogClose(-35)
	,	InternetFailure(-500)
	,	PermissionsDenied(-599)
	,	Unknown(Integer.MIN_VALUE); // any other code

	private final int code;

	NPCallBackKeys(int code) {
		this.code = code;
	}

	/** Key of a listener code; Unknown for a code that has none. */
	public static NPCallBackKeys valueOf(int code) {
		for (NPCallBackKeys key : values()) {
			if (key.code == code) {
				return key;
			}
		}
		// Any code without a constant maps here, which keeps callers from ever getting null.
		return Unknown;
	}
}
