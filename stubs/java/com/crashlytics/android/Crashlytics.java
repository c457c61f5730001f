/*
 * Stand-in for Crashlytics' crash reporter, which no package registry serves. It reports
 * nothing: it is only the kit that QuatarelApp hands to Fabric.with.
 */
package com.crashlytics.android;

public class Crashlytics {
}
