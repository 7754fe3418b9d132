/*
 * Keeps one process-wide set of regular, semibold and bold typefaces and applies them to buttons
 * and text views. A caller picks a font by name through setFontTypeStyle, which loads the three
 * faces via FontLoader into static fields. The apply methods then read those fields. They do
 * nothing while the default name is selected or no full set has loaded. All state is static, so
 * the singleton instance only serves as the entry point for setFontTypeStyle.
 */
package com.dorvanix.unicornradio.font;

import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class FontHelper {


    /**
     * Name meaning the platform font; it is matched ignoring case, and while it is selected every
     * apply call returns without changes.
     */
    public final static String FONT_DEFAULT = "default";
    private static final FontHelper ourInstance = new FontHelper();
    private static Typeface sAppTypeFaceBold = null;
    private static Typeface sAppTypeFaceSemiBold = null;


    private static Typeface sAppTypeFaceRegular = null;
    private static String selectedFontName = FONT_DEFAULT;
    /**
     * Set true only when all three faces come back non-null, and cleared if loading throws.
     */
    private static boolean isFontLoadedOnce = false;
    private FontHelper() {
    }

    public static FontHelper getInstance() {
        return ourInstance;
    }

    /**
     * Stores the name before the default check, so passing "default" also switches the apply
     * methods off without touching the faces already loaded.
     */
    private void loadFonts(String selectedFontName) {
        try {
            this.selectedFontName = selectedFontName;
            if (selectedFontName.equalsIgnoreCase(FONT_DEFAULT))
                return;

            FontLoader.loadFont(this.selectedFontName);
            sAppTypeFaceRegular = FontLoader.getTypeFace(FontLoader.CustomFont.Regular);
            sAppTypeFaceBold = FontLoader.getTypeFace(FontLoader.CustomFont.Bold);
            sAppTypeFaceSemiBold = FontLoader.getTypeFace(FontLoader.CustomFont.SemiBold);
            if (sAppTypeFaceBold != null && sAppTypeFaceRegular != null && sAppTypeFaceSemiBold != null)
                isFontLoadedOnce = true;
        } catch (Exception e) {
            e.printStackTrace();
            isFontLoadedOnce = false;
        }
    }

    public void setFontTypeStyle(String selectedFontName) {
        loadFonts(selectedFontName);
    }


    /**
     * These method is used to apply custom font on given view
     *
     * @param textView
     * @param font     choose which type of font you want to apply on view
     */
    public static void applyFontOnView(View textView, Font font) {
        // Exits early when the platform font is selected or no complete set has loaded, so views
        // keep their current typeface.
        if (selectedFontName.equalsIgnoreCase(FONT_DEFAULT))
            return;
        else if (!isFontLoadedOnce) {
            return;
        }

        if (textView != null && font != null) {
            Typeface typefaceToBeApplied = null;
            switch (font) {
                case Regular:
                    typefaceToBeApplied = sAppTypeFaceRegular;
                    break;
                case SemiBold:
                    typefaceToBeApplied = sAppTypeFaceSemiBold;
                    break;
                case Bold:
                    typefaceToBeApplied = sAppTypeFaceBold;
                    break;
            }
            // Button is tested first because it extends TextView; views of any other type are left
            // unchanged.
            if (textView instanceof Button) {
                applyFontOnButton((Button) textView, typefaceToBeApplied);
            } else if (textView instanceof TextView) {
                applyFontOnTextView((TextView) textView, typefaceToBeApplied);
            }
        } else {
            Log.e("Font Helper", "Null value occurs while set the font");
        }

    }

    /**
     * Returns null until a custom font has been loaded.
     */
    public static Typeface getRegularType() {
        return sAppTypeFaceRegular;
    }

    /**
     * These method will set the typeface to button
     *
     * @param button        which button font to be change
     * @param typefaceToBe choice font
     */
    private static void applyFontOnButton(Button button, Typeface typefaceToBe) {
        if (typefaceToBe != null)
            button.setTypeface(typefaceToBe);

    }

    /**
     * These method will set the typeface to the TextView
     *
     * @param textView
     * @param typefaceToBe which font need to be changed
     */
    private static void applyFontOnTextView(TextView textView, Typeface typefaceToBe) {
        if (typefaceToBe != null)
            textView.setTypeface(typefaceToBe);
    }

    public static void applyRegularFontOnTextView(View textView) {
        FontHelper.applyFontOnView(textView, Font.Regular);
    }

    public static void applyBoldFontOnTextView(View textView) {
        FontHelper.applyFontOnView(textView, Font.Bold);
    }

    /**
     * Behaves the same as applyRegularFontOnTextView; taking a View lets an EditText or any other
     * view be passed in.
     */
    public static void applyRegularFontOnEditText(View textView) {
        FontHelper.applyFontOnView(textView, Font.Regular);
    }
}
