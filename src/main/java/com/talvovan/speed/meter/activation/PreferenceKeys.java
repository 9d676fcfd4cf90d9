/*
 * Two six-character keys, held as public static char arrays rather than String constants.
 */
package com.talvovan.speed.meter.activation;

/**
 * Preference keys of the licence check, kept as opaque tokens.
 */
public class PreferenceKeys {

	public static final char[] backupCheckKey = {'q', '7', 'X', 'c', '2', 'L'};

	public static final char[] usageFlagKey = {'V', 'd', '9', 'k', 'R', 't'};
}
