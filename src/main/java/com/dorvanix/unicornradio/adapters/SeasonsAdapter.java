/*
 * Declares an empty SeasonsAdapter class with no fields, methods or supertype.
 */
package com.dorvanix.unicornradio.adapters;

public class SeasonsAdapter
{
}
