/*
 * Declares a class with no fields or methods, so it holds no state.
 */
package com.dorvanix.unicornradio.assets;

public class MultipartRequest {
}
