// Stand-in for the Netroid HTTP library: a failed request. A server error (an HTTP error status)
// has no message; a network or file error carries its cause's text.
package com.duowan.mobile.netroid;

public class NetroidError extends Exception {

	private static final long serialVersionUID = 1L;

	/** HTTP status of a server error, else 0. */
	public final int statusCode;

	public NetroidError(int statusCode) {
		this.statusCode = statusCode;
	}

	public NetroidError(Throwable cause) {
		super(cause);
		this.statusCode = 0;
	}
}
