/*
 * Declares a public class with no fields or methods, only Java's implicit no-argument constructor.
 */
package com.dorvanix.unicornradio;

public class temp {
	}
