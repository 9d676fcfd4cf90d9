/*
 * Plain three-value enum with no fields or behaviour.
 */
package service;

/**
 * The speed the meter shows, by the "show_upload" preference: total, upload and download, or
 * download only.
 */
public enum SpeedDisplayMode {
    SHOW_TOTAL,
    SHOW_UP_DOWN,
    SHOW_DOWN
}
