/*
 * Host-facing hook that runs once loading ends, on success or failure.
 */
package com.quarivel.promo;

/**
 * Handed in by the host to PushManager.init or initSite; called on the main
 * thread once loading the push parameters is done, whether it worked or not.
 */
public interface PushListener {

    void onLoadFinished();
}
