package it.bnl.fwk.common.lognext.model;

/**
 * Stand-in for the lognext logging library, which no registry serves: the caller's user id.
 */
public final class UserId {

	private final String userId;

	private UserId(String userId) {
		this.userId = userId;
	}

	public static UserId build(String userId) {
		return new UserId(userId);
	}

	@Override
	public String toString() {
		return userId;
	}

}
