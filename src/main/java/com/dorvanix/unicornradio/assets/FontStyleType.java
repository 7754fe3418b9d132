/*
 * Lists the selectable font styles: Default first, then the named typefaces.
 */
package com.dorvanix.unicornradio.assets;

public enum FontStyleType {


	Default,
	Helvetica,
	Lato,
	Montserrat,
	MyriadPro,
	NunitoSans,
	OpenSense,
	PlayfairDisplay,
	ProximaNova,
	Roboto,
	Slabo,
}
