/*
 * Groups currency symbol strings in public static fields, one per named country, plus NONE for no
 * symbol.
 */
package com.zenvevel.journeymap.views;

public class CurrencySymbols
{
    public static String SRILANKA="Rs";
    public static String MALAYSIA="RM";
    public static String INDONESIA="Rp";
    public static String UK="£";
    public static String USA="$";
    public static String INDIA="₹";
    public static String PAKISTAN="₨";
    public static String PHILIPPINES="₱";
    public static String NONE="";
}
