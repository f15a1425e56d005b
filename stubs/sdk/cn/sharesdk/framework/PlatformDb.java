// Stand-in for the ShareSDK (MobTech) framework: the account a Platform holds after a login
// (Platform.getDb()). Empty until showUser completes, cleared by removeAccount.
package cn.sharesdk.framework;

public class PlatformDb {

	private String userId;
	private String userName;
	private String userGender;

	PlatformDb() {
	}

	void set(String userId, String userName, String userGender) {
		this.userId = userId;
		this.userName = userName;
		this.userGender = userGender;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	/** "m" or "f". */
	public String getUserGender() {
		return userGender;
	}
}
