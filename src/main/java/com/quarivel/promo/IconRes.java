/*
 * Holds the drawable id that PushDisplay passes as the small icon of the type 5 notification.
 */
package com.quarivel.promo;

/**
 * The icon image resource identifier
 * 
 */
public final class IconRes {

    public static final int icon = 0x7f020001;
}
