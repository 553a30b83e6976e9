package com.aldatia.authclient_three;

/** Auth server commands; the int value is what the http listeners report back. */
public enum AuthCommandType {
		/**
		 * The values are explicit, so reordering the constants does not change the ints the
		 * listeners report.
		 */
		OpenIDLogin(0)
	,	GuestLogin(1)
	,	QueryOpenID(2)
	,	BindingOpenID(3)
	,	GetAccTransferToken(4)
	,	TransferTokenQuery(5)
	,	UseAccountMigrate(6)
	,	DeactiveAccount(7)
	,	QALogin(8)
	,	SwitchOpenID(9)
	,	AccountMigrateLogin(10)
	,	GetHelmetInfo(11);

	private final int value;

	AuthCommandType(int value) {
		this.value = value;
	}

	public int getIntValue() {
		return value;
	}
}
