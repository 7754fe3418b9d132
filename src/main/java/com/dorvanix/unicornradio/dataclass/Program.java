/*
 * Holds only constants for programs: a URL template for a programs.json file and string keys, each
 * equal to its constant's name.
 */
package com.dorvanix.unicornradio.dataclass;

public class Program {


    /**
     * Needs three String.format arguments in order: the subdomain, the segment after users.assets,
     * and the segment before programs.json.
     */
    public static final String ProgramUrl = "https://%s.dorvanix.com/account/users.assets/%s/json/%s/programs.json";
    public static final String program_id           = "program_id";
    public static final String program_name         = "program_name";
    public static final String program_description  = "program_description";
    public static final String program_image        = "program_image";
    public static final String program_image_small  = "program_image_small";
    public static final String program_image_medium  = "program_image_medium";
    public static final String program_new        = "program_new";
    public static final String program_promo        = "program_promo";
    public static final String program_promo_type   = "program_promo_type";

}
