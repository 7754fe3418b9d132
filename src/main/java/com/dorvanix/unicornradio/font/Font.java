/*
 * Names the three weights that FontHelper can apply to a view.
 */
package com.dorvanix.unicornradio.font;

public enum Font {
    Regular,
    SemiBold,
    Bold
}
