/*
 * Holds sign-in status and point counts in one process-wide instance, created by the holder class
 * on the first getInstance call. Each field is set and read as given, with no validation.
 */
package app.session;

/**
 * 签到状态
 */
public class SignInState {

	private boolean signedIn = false;
	private int totalPoints = 0;
	private int integral = -1;
	private int nextIntegral = -1;
	private int days = -1;

	public static SignInState getInstance() {
		return SignInStateHolder.instance;
	}

	/**
	 * Puts every field back to its starting value: false, 0, and -1 for integral, nextIntegral and
	 * days. A -1 read therefore means the value was not set since creation or the last reset.
	 */
	public void reset() {
		signedIn = false;
		totalPoints = 0;
		integral = -1;
		nextIntegral = -1;
		days = -1;
	}

	public int getDays() {
		return days;
	}

	public int getIntegral() {
		return integral;
	}

	public int getNextIntegral() {
		return nextIntegral;
	}

	public int getTotalPoints() {
		return totalPoints;
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public void setNextIntegral(int nextIntegral) {
		this.nextIntegral = nextIntegral;
	}

	public void setSignedIn(boolean signedIn) {
		this.signedIn = signedIn;
	}

	public void setTotalPoints(int totalPoints) {
		this.totalPoints = totalPoints;
	}

	private SignInState() {
	}

	private final static class SignInStateHolder {
		private final static SignInState instance = new SignInState();
	}
}
