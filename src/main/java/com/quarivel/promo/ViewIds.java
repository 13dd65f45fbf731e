/*
 * Holds the ids of the icon and message views inside the dialog layout.
 */
package com.quarivel.promo;

/**
 * The view resource identifiers
 * 
 */
public final class ViewIds {

    public static final int messageViewId = 0x7f050002;

    public static final int iconViewId = 0x7f050001;
}
