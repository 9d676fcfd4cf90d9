/*
 * Plain four-value enum; the ordinal follows this listing order.
 */
package service;

/**
 * What the speed notification's title shows, in the order buildNotification switches on: the
 * total, the upload, the download, or download then upload.
 */
public enum NotifDisplayMode {
    TOTAL_ONLY,
    UP_ONLY,
    DOWN_ONLY,
    UP_DOWN_BOTH
}
