package util;

/**
 * A display mode outside those the meter knows.
 */
public final class UnknownModeException extends RuntimeException {
}
