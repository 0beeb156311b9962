/*
 * Reads and writes values in fastjson objects by dot-separated key paths, and re-serialises JSON
 * text with org.json. getValue and putValue both split at the first dot and recurse into the named
 * sub-object, so a.b.c walks a, then b, then acts on c. getString is getValue with the type fixed
 * to TYPE_STRING.
 */
package com.zalvolio.sitech.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

public class JsonUtils {

    public static final int TYPE_JSON_OBJECT = 1; // 1 表示返回 json 对象
    public static final int TYPE_STRING = 2; // 2 表示返回字符串
    public static final int TYPE_INT = 3; // 3 表示返回 Int 值

    /**
     * 从json对象中拿到key对应的value值
     *
     * @param jObj
     * @param key  若想要获得json中的value值，需要用 . 来隔开
     * @param type
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(JSONObject jObj, String key, int type){
        // Only the first dot splits: for user.info.name the recursion receives the user object and
        // the key info.name.
        int index = key.indexOf(".");
        if (index == -1) {
            // type picks the accessor. A value other than the three constants returns the raw
            // stored object cast to T, so a wrong T surfaces as a ClassCastException at the
            // caller.
            switch (type) {
                case TYPE_JSON_OBJECT:
                    return (T) jObj.getJSONObject(key);
                case TYPE_STRING:
                    return (T) jObj.getString(key);
                case TYPE_INT:
                    return (T) (Integer) jObj.getIntValue(key);
                default:
                    return (T) jObj.get(key);
            }

        } else {
            return getValue(jObj.getJSONObject(key.substring(0, index)),
                    key.substring(index + 1), type);

        }
    }

    public static String formatJson(String json){
        try {
            if (!TextUtils.isEmpty(json)) {
                // Parsing and then calling toString gives compact JSON; empty input or any parse
                // error gives an empty string.
                return new org.json.JSONObject(json).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getString(JSONObject jObj, String key){
        return (String) getValue(jObj, key, TYPE_STRING);
    }

    /**
     * 向json对象中添加新的值
     * @param jObj
     * @param key
     * @param value
     * @return
     */
    public static JSONObject putValue(JSONObject jObj, String key, Object value) {
        // A null value leaves the object untouched. Values that are neither String nor String[]
        // are also ignored at the final key.
        if (value == null) {
            return jObj;
        }
        int index = key.indexOf(".");
        if (index == -1) {

            if (value instanceof String) {
                jObj.put(key, value);
            } else if (value instanceof String[]) {
                JSONObject jSub = jObj.getJSONObject(key);
                if (jSub == null) {
                    jSub = new JSONObject();
                }
                String[] values = (String[]) value;
                // The array is read as alternating key and value pairs merged into the existing or
                // a new sub-object, so k1,v1,k2,v2 becomes {k1:v1,k2:v2}. An odd length throws
                // ArrayIndexOutOfBoundsException.
                for (int i = 0; i < values.length; i += 2) {
                    jSub.put(values[i], values[i + 1]);
                }
                jObj.put(key, jSub);
            }
            return jObj;

        } else {
            JSONObject jSub = jObj.getJSONObject(key.substring(0, index));
            // Missing intermediate objects are created and attached before recursing, so writing
            // a.b into an empty object gives {a:{b:value}}.
            if (jSub == null) {
                jSub = new JSONObject();
                jObj.put(key.substring(0, index), jSub);
            }
            putValue(jSub, key.substring(index + 1), value);
            return jObj;
        }
    }


}
