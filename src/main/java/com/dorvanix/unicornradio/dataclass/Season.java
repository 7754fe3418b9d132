/*
 * Holds the URL template and JSON key names for season data; it has no behaviour.
 */
package com.dorvanix.unicornradio.dataclass;

public class Season {


    /**
     * Takes four values: three path segments and then the program_id query value.
     */
    public static final String SeasonUrl = "https://%s.dorvanix.com/account/users.assets/%s/%s/json/seasons.php?program_id=%s";
    public static final String season_id           = "season_id";
    public static final String season_number       = "season_number";
    public static final String season_description  = "season_description";
    public static final String season_image        = "season_image";
    public static final String season_image_small   = "season_image_small";
    public static final String season_image_medium   = "season_image_medium";
    public static final String season_new        = "season_new";
    public static final String season_promo        = "season_promo";
    public static final String season_type = "season_type";

}
