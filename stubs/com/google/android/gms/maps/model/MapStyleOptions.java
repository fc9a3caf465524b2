/*
 * Stand-in for Google Play services' MapStyleOptions: a map style's JSON.
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public final class MapStyleOptions {
    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId);
             Scanner scanner = new Scanner(in, "UTF-8")) {
            return new MapStyleOptions(scanner.useDelimiter("\\A").next());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The colour of the style's rule for all geometry (an element type "geometry" with no feature
     * type), which the plain map paints its area with; null when there is none.
     */
    public Integer getGeometryColor() throws JSONException {
        JSONArray rules = new JSONArray(json);
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            if (rule.has("featureType") || !"geometry".equals(rule.optString("elementType"))) {
                continue;
            }
            JSONArray stylers = rule.getJSONArray("stylers");
            for (int j = 0; j < stylers.length(); j++) {
                if (stylers.getJSONObject(j).has("color")) {
                    return Color.parseColor(stylers.getJSONObject(j).getString("color"));
                }
            }
        }
        return null;
    }
}
