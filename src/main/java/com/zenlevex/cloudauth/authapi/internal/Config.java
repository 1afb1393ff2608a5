/*
 * Static server host and port, read as they stand until `CloudAuth.setServer` overwrites them.
 */
package com.zenlevex.cloudauth.authapi.internal;

public class Config {
	public static String host = "relay.example";
	public static int port = 1980;
}
