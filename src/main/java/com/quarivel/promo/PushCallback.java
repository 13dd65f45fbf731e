/*
 * How a config loader thread reports whether loading worked or failed.
 */
package com.quarivel.promo;

/**
 * Told by a config loader thread whether the config could be loaded.
 */
interface PushCallback {

    void onSuccess();

    void onFailure();
}
