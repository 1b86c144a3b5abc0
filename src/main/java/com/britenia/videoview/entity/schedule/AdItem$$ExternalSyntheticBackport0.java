package com.britenia.videoview.entity.schedule;

/**
 * Final class with no members; it holds no state or behaviour.
 */
public final class AdItem$$ExternalSyntheticBackport0 {
}
