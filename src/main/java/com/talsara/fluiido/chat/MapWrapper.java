package com.talsara.fluiido.chat;

import java.util.HashMap;

/**
 * The map stays null until setMap is called.
 */
public class MapWrapper {
    private HashMap<String, Integer> map;

    public HashMap<String, Integer> getMap() {
        return map;
    }

    public void setMap(HashMap<String, Integer> map) {
        this.map = map;
    }
}
