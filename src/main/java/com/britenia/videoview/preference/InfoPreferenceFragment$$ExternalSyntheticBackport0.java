package com.britenia.videoview.preference;

/**
 * Final class with no members; it adds no behaviour to the info screen.
 */
public final class InfoPreferenceFragment$$ExternalSyntheticBackport0 {}
