// Stand-in for the Facebook SDK (sign-in and Graph service, not to be had here): see README.md.
// The Graph's answer to one Request; the app reads nothing from it.
package com.facebook;

public class Response {
}
