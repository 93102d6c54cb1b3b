package com.startapp.android.publish;

/**
 * The name publishers implement to hear of an ad's load.
 */
public interface AdEventListener extends c {
}
