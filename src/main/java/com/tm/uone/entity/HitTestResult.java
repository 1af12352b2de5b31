package com.tm.uone.entity;

/**
 * These fields are static but not final, so an assignment anywhere changes them for every reader.
 * The values 1 and 6 have no name here.
 */
public class HitTestResult {
    /**
     * Default HitTest Result, where the target is unknown
     */
    public static int UNKNOWN_TYPE = 0;

    /**
     * HitTest Result when the target has a phone number
     */
    public static int PHONE_TYPE = 2;

    /**
     * HitTest Result when the target has a map address
     */
    public static int GEO_TYPE = 3;

    /**
     * HitTest Result when the target has an email address
     */
    public static int EMAIL_TYPE = 4;

    /**
     * HitTest Result when the target is an image
     *
     */
    public static int IMAGE_TYPE = 5;

    /**
     * HitTest Result when the target is a link
     *
     */
    public static int SRC_LINK_TYPE = 7;

    /**
     * HitTest Result when the target is an imagelink
     *
     */
    public static int SRC_IMAGE_LINK_TYPE = 8;

    /**
     * HitTest Result when the target is an editText
     *
     */
    public static int EDIT_TEXT_TYPE = 9;
}
