/*
 * Holds the id of the layout inflated as the promotion dialogs' body; that layout must contain the
 * views in ViewIds.
 */
package com.quarivel.promo;

/**
 * The layout resource identifier
 * 
 */
public final class LayoutIds {

    public static final int dialogLayoutId = 0x7f030001;
}
