package com.uc.webview.export.media;

/**
 * Stand-in for the UC web SDK's media Settings, handed to MediaPlayerFactory.init. No caller reads
 * anything from it.
 */
public class Settings {
}
