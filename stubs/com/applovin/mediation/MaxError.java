// Stand-in for an AppLovin MAX error (no ad server can be reached here).
package com.applovin.mediation;

public class MaxError {
	/** MAX's "no fill" code: the network had no ad to serve. */
	public static final int NO_FILL = 204;
	private final int code;
	private final String message;

	public MaxError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
