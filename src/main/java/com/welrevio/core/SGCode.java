/*
 * Status codes are public string constants, so callers compare them as strings, not numbers.
 */
package com.welrevio.core;

public class SGCode
{
    public static final String  Normal_Err               = "1001";
    public static final String  NetWork_Normal_Err       = "1002";
    public static final String  NetWork_Response_Err     = "1003";
    public static final String  Account_In_AntiAddiction = "1104";
    /**
     * These two codes have five digits; the codes above have four.
     */
    public static final String  IAP_Verifying            = "10011";
    public static final String  IAP_VerifFailed          = "10012";
}
