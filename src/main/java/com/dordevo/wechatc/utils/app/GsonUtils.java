package com.dordevo.wechatc.utils.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * The app's shared Gson instance.
 */
public class GsonUtils {

    /**
     * Plain Gson. Request logs pass whole okhttp Response objects to toJson; those are written as
     * a short summary (code, message, url), because their fields reach into sockets and threads.
     */
    public static Gson gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(Response.class, new JsonSerializer<Response>() {
                @Override
                public JsonElement serialize(Response src, Type typeOfSrc, JsonSerializationContext context) {
                    JsonObject object = new JsonObject();
                    object.addProperty("code", src.code());
                    object.addProperty("message", src.message());
                    object.addProperty("url", src.request().url().toString());
                    return object;
                }
            })
            .create();
}
