/*
 * Declares a public helper class that has no fields or methods.
 */
package com.dorvanix.unicornradio.helper;

public class NetworkChangeReceiver {}
