/*
 * Holds the string ids of the title and button labels used by every promotion dialog in
 * PushDisplay.
 */
package com.quarivel.promo;

/**
 * The string resource identifiers
 * 
 */
public final class StringIds {

    public static final int negativeLabelId = 0x7f040002;

    public static final int titleId = 0x7f040000;

    public static final int positiveLabelId = 0x7f040001;
}
