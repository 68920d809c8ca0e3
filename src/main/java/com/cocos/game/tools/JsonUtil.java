/*
 * Wraps a string map so that toString gives it as JSON object text; for example, a=1 becomes
 * {"a":"1"}, with the value quoted because it is a string.
 */
package com.cocos.game.tools;

import org.json.JSONObject;

import java.util.Map;

public class JsonUtil {
    private final Map<String, String> map;

    public JsonUtil(Map<String, String> map) {
        this.map = map;
    }

    // The JSON object of the map, its keys in the map's order.
    @Override
    public String toString() {
        return new JSONObject(map).toString();
    }
}
