/*
 * Loads one font family's regular, bold and semi-bold faces from the app's assets into a shared
 * static array and hands them out by weight. loadFont must run first: it allocates the array,
 * picks the path table for the family name and passes it to loadFonts, which fills one slot per
 * path and records the regular face's path. getTypeFace then indexes the array by CustomFont
 * ordinal, so each path table's order must match the enum's order.
 */
package com.dorvanix.unicornradio.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.dorvanix.unicornradio.assets.AppController;

public class FontLoader {

    /**
     * Sized to the CustomFont count by loadFont and null until loadFont first runs; a slot stays
     * null when its face failed to load or the family name matched no case.
     */
    private static Typeface fonts[];
    /**
     * Entries follow CustomFont ordinal order (regular, bold, semi-bold); a family with no
     * separate file for a weight repeats the regular file in that slot, so both weights get the
     * same face.
     */
    private static String RobotoFontPath[] = {"roboto/roboto_regular.ttf", "roboto/roboto_bold.ttf", "roboto/roboto_regular.ttf"};
    private static String LatoFontPath[] = {"lato/lato_regular.ttf", "lato/lato_bold.ttf", "lato/lato_regular.ttf"};
    private static String NunitoSansFontPath[] = {"nunito_sans/nunitosans_regular.ttf", "nunito_sans/nunitosans_bold.ttf", "nunito_sans/nunitosans_semi_bold.ttf"};
    private static String HelveticaFontPath[] = {"helvetica/helvetica.ttf", "helvetica/helvetica_bold.ttf", "helvetica/helvetica.ttf"};
    private static String ProximaNovaFontPath[] = {"proxima_nova/proximanova_regular.ttf", "proxima_nova/proximanova_bold.ttf", "proxima_nova/proximanova_semibold.ttf"};
    private static String PlayfairDisplayFontPath[] = {"playfair_display/playfairdisplay_regular.ttf", "playfair_display/playfairdisplay_bold.ttf", "playfair_display/playfairdisplay_regular.ttf"};
    private static String OpenSansFontPath[] = {"open_sense/open_sans_regular.ttf", "open_sense/open_sans_bold.ttf", "open_sense/open_sans_semibold.ttf"};
    private static String SlabofontPath[] = {"slabo/slabo13px_regular.ttf", "slabo/slabo13px_regular.ttf", "slabo/slabo13px_regular.ttf"};
    private static String MontserratFontPath[] = {"montserrat/montserrat_regular.ttf", "montserrat/montserrat_bold.ttf", "montserrat/montserrat_semibold.ttf"};
    private static String MyriadPro[] = {"myriad_pro/myriad_pro_regular.ttf", "myriad_pro/myriad_pro_bold.ttf", "myriad_pro/myriad_pro_semi_bold.ttf"};

    /**
     * Set before the load is attempted, so it changes even if that file fails, and an unrecognised
     * family name leaves the previous value in place.
     */
    public static String fontPathSelected = "";

    static void loadFont(String fontName) {
        // A fresh array on every call drops faces from an earlier family, so a name matching no
        // case leaves every weight null.
        fonts = new Typeface[CustomFont.values().length];


        switch (fontName) {
            case "roboto":
                FontLoader.loadFonts(AppController.getInstance(), RobotoFontPath);
                break;
            case "lato":
                FontLoader.loadFonts(AppController.getInstance(), LatoFontPath);
                break;
            case "nunito_sans":
                FontLoader.loadFonts(AppController.getInstance(), NunitoSansFontPath);
                break;
            case "helvetica":
                FontLoader.loadFonts(AppController.getInstance(), HelveticaFontPath);
                break;
            case "proxima_nova":
                FontLoader.loadFonts(AppController.getInstance(), ProximaNovaFontPath);
                break;
            case "playfair_display":
                FontLoader.loadFonts(AppController.getInstance(), PlayfairDisplayFontPath);
                break;
            case "open_sans":
                FontLoader.loadFonts(AppController.getInstance(), OpenSansFontPath);
                break;
            case "slabo":
                FontLoader.loadFonts(AppController.getInstance(), SlabofontPath);
                break;
            case "montserrat":
                FontLoader.loadFonts(AppController.getInstance(), MontserratFontPath);
                break;
            case "myriad_pro":
                FontLoader.loadFonts(AppController.getInstance(), MyriadPro);
                break;
        }
    }


    static Typeface getTypeFace(CustomFont whichFont) {
        // Returns null before any loadFont call; afterwards Bold, for example, maps to ordinal 1,
        // the bold path's slot.
        if (fonts == null) {
            return null;
        } else return fonts[whichFont.ordinal()];
    }


    private static void loadFonts(Context context,String[] pathOfFonts) {

        // Index i stays inside the array because every path table has three entries and CustomFont
        // has three constants.
        for (int i = 0; i < pathOfFonts.length; i++) {
            try {
                if (i == 0) {
                    fontPathSelected = pathOfFonts[i];
                }
                fonts[i] = Typeface.createFromAsset(context.getAssets(), pathOfFonts[i]);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Font path nil at index " + i, " " + pathOfFonts[i]);
            }
        }

    }

    public enum CustomFont {Regular, Bold, SemiBold}
}
