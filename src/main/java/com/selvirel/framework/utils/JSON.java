/*
 * Helpers over Gson and org.json for turning JSON text into objects, lists or a JSONObject, and
 * objects back into JSON text. Object and list parsing use Gson with default settings. The
 * one-argument parseObject uses org.json instead and swallows syntax errors.
 */
package com.selvirel.framework.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JSON {

    static Gson gson = new Gson();
    /**
     * 将key:value,key:value字符串解析为JSONObject对象
     */
    public static JSONObject parseObject(String json) {

        try {

            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();

            // Malformed text gives an empty JSONObject instead of an exception, so invalid input
            // reads like {}.
            return new JSONObject();
        }
    }

    /**
     * 将json字符串转换为对象
     */
    public static <T> T parseObject(String json,Class<T> clazz) {

        return gson.fromJson(json, clazz);
    }

    public static <T> List<T> parseArray(String json,Class<T> clazz){
        List<T> fromJson=new ArrayList<>();
        // Null or empty input gives an empty list; any other text must be a JSON array, otherwise
        // getAsJsonArray throws.
        if(TextUtils.isEmpty(json)){
            return fromJson;
        }
        JsonParser parser = new JsonParser();
        JsonArray jsonArray = parser.parse(json).getAsJsonArray();
        for(JsonElement element:jsonArray){
            fromJson.add(new Gson().fromJson(element, clazz));
        }
        return fromJson;
    }
    public static String toJSONString(ArrayList arrayList){
        return gson.toJson(arrayList);
    }
    public static String toJSONString(Object obj){
        return gson.toJson(obj);
    }
}
