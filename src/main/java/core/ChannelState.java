package core;

/**
 * State of the "foreground_service" notification channel as PreferencesListActivity sees it.
 */
public enum ChannelState {
    Allowed,
    NeedsFgSvcChannelHide,
    NotAllowed
}
