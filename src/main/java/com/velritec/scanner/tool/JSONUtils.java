/*
 * Wraps one shared Gson instance behind static helpers that turn objects into JSON and JSON back
 * into beans, typed lists and string-keyed maps. The instance is built once when the class loads,
 * with null fields written out and a custom String adapter. PdfTool parses its page layout JSON
 * through jsonToBean.
 */
package com.velritec.scanner.tool;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class JSONUtils {

    private static Gson gson = null;

    static {
        if (gson == null) {
            // serializeNulls makes null fields appear as null keys instead of being dropped from
            // the output.
            gson = new GsonBuilder()
                    .serializeNulls()
                    .registerTypeAdapter(String.class, new StringConverter())
                    .create();
        }
    }

    private JSONUtils() {
    }

    public static String toJson(Object object) {

        String gsonString = null;
        if (gson != null) {

            gsonString = gson.toJson(object);
        }
        return gsonString;
    }

    public static <T> T jsonToBean(String gsonString, Class<T> cls) {
        T t = null;
        if (gson != null) {

            t = gson.fromJson(gsonString, cls);
        }
        return t;
    }

    /**
     * type must be a full generic type, e.g. new TypeToken<List<Foo>>(){}.getType(); the result is
     * cast unchecked to List<T>.
     */
    public static <T> List<T> jsonToList(String gsonString, Type type) {
        List<T> list = null;
        if (gson != null) {

            list = gson.fromJson(gsonString, type);
        }
        return list;
    }


    public static <T> List<Map<String, T>> GsonToListMaps(String gsonString) {
        List<Map<String, T>> list = null;
        if (gson != null) {

            // T is erased at run time, so the values come back as Gson's generic types: a JSON
            // number 3 reads as the Double 3.0 and nested objects as maps.
            list = gson.fromJson(gsonString, new TypeToken<List<Map<String, T>>>() {
            }.getType());
        }
        return list;
    }


    public static <T> Map<String, T> jsonToMaps(String gsonString) {
        Map<String, T> map = null;
        if (gson != null) {

            map = gson.fromJson(gsonString, new TypeToken<Map<String, T>>() {
            }.getType());
        }
        return map;
    }

    public static class StringConverter implements JsonSerializer<String>, JsonDeserializer<String> {

        @Override
        public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
            // 序列化时，将 null 字符串转换成空字符串
            if (src == null) {
                return new JsonPrimitive("");
            }
            return new JsonPrimitive(src.toString());
        }

        @Override
        public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            // Any JSON primitive is read as its text, so 12 becomes "12" and true becomes "true".
            return json.getAsJsonPrimitive().getAsString();
        }
    }


}
