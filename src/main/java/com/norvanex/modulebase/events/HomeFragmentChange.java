package com.norvanex.modulebase.events;

/**
 * Change request for the home fragment. msg holds the value (a color as an int string, "show",
 * a grid position); state tells a plain click (0) from a long press for onItemClick.
 */
public class HomeFragmentChange {

    public enum Type {
        THINKCOLOR, USERINPUTCOLORSIMPLE, USERINPUTCOLOR, LOGOSHOW, LIGHTFONTCOLOR, KUANCOLOR,
        BGTRANS, UpdateLightAppEvent, onItemClick
    }

    private final Type type;
    private final String msg;
    private final int state;

    public HomeFragmentChange(Type type, String msg) {
        this(type, msg, 0);
    }

    public HomeFragmentChange(Type type, String msg, int state) {
        this.type = type;
        this.msg = msg;
        this.state = state;
    }

    public Type getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public int getState() {
        return state;
    }
}
