/*
 * Declares an empty public class that has only a no-argument constructor.
 */
package com.dorvanix.unicornradio.common;

public class CommonClasss {

    public CommonClasss() {

    }
}
