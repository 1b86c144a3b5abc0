/*
 * Builds a ScheduleResult from a JSON object. It reads err and records as ints, hands datas to the
 * Gson context as a list of items, and reads descs as a list of strings, falling back to an empty
 * list when descs cannot be read as an array.
 */
package com.britenia.videoview.gson;

import com.britenia.videoview.entity.schedule.ScheduleResult;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 *  此類用來轉換影片與圖片時程的 JSon, 將 Description 轉換為 {@link List}.
 */

public class ScheduleDeserializer implements JsonDeserializer<ScheduleResult> {

    @Override
    public ScheduleResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        JsonObject jObj = json.getAsJsonObject();
        ScheduleResult output = new ScheduleResult();

        // JsonObject.get returns null for a missing key, so a response without err or records
        // fails here with a NullPointerException rather than a parse error.
        output.err = jObj.get("err").getAsInt();
        output.records = jObj.get("records").getAsInt();
        output.datas = context.deserialize(jObj.get("datas"), new TypeToken<List<ScheduleResult.Item>>(){}.getType());

        // A descs value that is not an array makes the context throw JsonSyntaxException; catching
        // it here keeps the rest of the result instead of failing the whole parse.
        try {
            // 使用 array 的 Description
            output.descs = context.deserialize(jObj.get("descs"), new TypeToken<List<String>>(){}.getType());
        } catch (JsonSyntaxException ex) {
            // no descs 或使用非 array 的 Description
            output.descs = new ArrayList<>();
        }

        return output;
    }

}
