package com.fs.statusdownloader.statussaver.adapter;

/**
 * Named only as the type of a field of SavedDetailsActivity, which never sets or reads it.
 */
public class StatusSliderAdapter {
}
