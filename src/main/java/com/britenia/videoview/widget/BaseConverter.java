/*
 * Turns a list of strings into JSON text and back, using Gson.
 */
package com.britenia.videoview.widget;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BaseConverter {

    public List<String> toList(String string) {
        // The anonymous TypeToken subclass keeps the ArrayList<String> element type for Gson.
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return (List<String>) new Gson().fromJson(string, type);
    }

    public String toJson(List<String> list) {
        return new Gson().toJson(list);
    }
}
