package com.norvanex.modulewebbase.player;

/**
 * Players a sniffed video can be played with. The states are the menu item ids stored in the
 * "videoplayerv2" preference.
 */
public enum PlayerType {
    MYPLAYER(0), OTHERPLAYER(2), SMALLPLAYER(4), VIDEOSLECT(5);

    private final int state;

    PlayerType(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
