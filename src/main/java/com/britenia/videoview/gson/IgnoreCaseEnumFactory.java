package com.britenia.videoview.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 *  This class is work for convert JSon into {@link Enum}, the element of json
 *  will compare with each enumeration, the case of characters are ignored.<br>
 *  <p>
 *      使用此類將 JSon 格式轉換為 {@link Enum}, 比較時不會考慮英文字大小寫的差異.
 *  </p>
 */

public class IgnoreCaseEnumFactory implements TypeAdapterFactory {

    @SuppressWarnings("unchecked") @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        final Class<T> rawType = (Class<T>) type.getRawType();
        if (!rawType.isEnum()) return null;

        final T[] constants = rawType.getEnumConstants();
        if (constants == null) return null;

        // lowercased toString() -> constant
        final Map<String,T> mapping = new HashMap<>();
        for (T constant: constants) {
            if (constant != null) {
                // If two constants lowercase to the same string, the one declared later wins.
                mapping.put(constant.toString().toLowerCase(), constant);
            }
        }

        return new EnumTypeAdapter<>(mapping);
    }

    private static class EnumTypeAdapter<T> extends TypeAdapter<T> {
        private final Map<String,T> mEnums;

        private EnumTypeAdapter(Map<String,T> enums) {
            mEnums = enums;
        }

        @Override public void write(JsonWriter out, T value) throws IOException {
            out.value(value != null ? value.toString() : null);
        }

        @Override public T read(JsonReader in) throws IOException {
            if (in.peek() != JsonToken.NULL) {
                // An unknown string gives null rather than an exception. Writing emits toString()
                // unchanged, so the declared case is what goes out.
                return mEnums.get(in.nextString().toLowerCase());
            }
            in.nextNull();
            return null;
        }
    }

}
