/*
 * Plain three-value enum with no fields or behaviour.
 */
package core;

/**
 * State of the "foreground_service" notification channel as Preferences sees it.
 */
public enum ChannelState {
    Allowed,
    NeedsFgSvcChannelHide,
    NotAllowed
}
