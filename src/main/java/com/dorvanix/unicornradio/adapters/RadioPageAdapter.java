/*
 * Declares an empty RadioPageAdapter class with no fields, methods or supertype.
 */
package com.dorvanix.unicornradio.adapters;

public class RadioPageAdapter
{
}
