/*
 * Turns a JSON array into an ArrayList of a given class by parsing the array and converting each
 * element separately with Gson. parseResponseList first reads the body as an XTHttpResponse whose
 * data is typed String, then parses that string as the array, so the array must arrive as a JSON
 * string inside data.
 */
package com.zalvolio.sitech.util;

import cn.talririx.library.net.model.XTHttpResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class JsonListParser<T> {

    private static JsonListParser instance;

    public JsonListParser() {

    }

    /**
     * An empty array gives an empty list. Input that is not an array makes getAsJsonArray throw,
     * and the exception reaches the caller.
     */
    public static <T> ArrayList<T> parseList(String json, Class<T> oClass) {
        JsonParser parser = new JsonParser();
        //创建JsonParser
        JsonArray jsonArray = parser.parse(json).getAsJsonArray();
        Gson gson = new Gson();
        ArrayList<T> arrayList = new ArrayList<>();

        //将json转为arrayList
        for (JsonElement object01 : jsonArray) {
            arrayList.add(gson.fromJson(object01, oClass));
        }
        return arrayList;
    }

    public ArrayList parseResponseList(String json, Class<T> tClass) {
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        XTHttpResponse<String> dataBeanXTHttpResponse = gson.fromJson(json, new TypeToken<XTHttpResponse<String>>() {
        }.getType());
        return parseList(dataBeanXTHttpResponse.getData(), tClass);
    }
}
