/*
 * Declares an empty RadioAdapter class with no fields, methods or supertype.
 */
package com.dorvanix.unicornradio.adapters;

public class RadioAdapter
{
}
