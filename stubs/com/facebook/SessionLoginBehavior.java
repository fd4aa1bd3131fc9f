// Stand-in for the Facebook SDK (sign-in and Graph service, not to be had here): see README.md.
package com.facebook;

public enum SessionLoginBehavior {
	/**
	 * The Facebook SDK's enum also has SSO_ONLY.
	 */
	SSO_WITH_FALLBACK, SUPPRESS_SSO
}
