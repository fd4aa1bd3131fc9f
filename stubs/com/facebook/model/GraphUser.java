// Stand-in for the Facebook SDK (sign-in and Graph service, not to be had here): see README.md.
package com.facebook.model;

/**
 * Lacks most of the SDK's user getters.
 */
public interface GraphUser extends GraphObject {

	String getId();

	String getName();
}
