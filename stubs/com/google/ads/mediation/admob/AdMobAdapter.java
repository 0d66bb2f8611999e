/*
 * Stand-in for the mobile ad SDK (not the real SDK; no ad service is reached): only the members
 * this library calls. See the README.
 */
package com.google.ads.mediation.admob;

/**
 * Only a key for a request's network extras.
 */
public final class AdMobAdapter {
}
