/*
 * Provides Gson support for Realm models. Four inner adapters read a JSON array into a RealmList
 * of the matching wrapper type, keeping one element per array entry. getGson builds a Gson that
 * ignores the fields declared by RealmObject itself. The adapters are non-static inner classes, so
 * building one needs an instance of the outer class. The Gson from getGson carries only the
 * exclusion strategy.
 */
package com.dortabex.currency.network;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.IOException;

public class CustomGsonTypeAdapterForRealm {
    public class ArrayToIntTypeAdapter extends TypeAdapter<RealmList<RealmInt>> {

        @Override
        public RealmList<RealmInt> read(JsonReader reader) throws IOException {
            RealmList<RealmInt> objList = new RealmList<>();

            // Any token other than an array start yields an empty list.
            if (reader.peek().equals(JsonToken.BEGIN_ARRAY)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    // An entry that cannot be read as an int, such as an object or a non-numeric
                    // string, is skipped and stored as 0, so positions stay aligned; [1, "x", 3]
                    // gives 1, 0, 3.
                    try {
                        objList.add(new RealmInt(reader.nextInt()));
                    } catch (Exception e) {
                        reader.skipValue();
                        objList.add(new RealmInt(0));
                    }
                }
                reader.endArray();
            }

            return objList;
        }

        @Override
        public void write(JsonWriter out, RealmList<RealmInt> obj) {

        }
    }

    public class ArrayToLongTypeAdapter extends TypeAdapter<RealmList<RealmLong>> {

        @Override
        public RealmList<RealmLong> read(JsonReader reader) throws IOException {
            RealmList<RealmLong> objList = new RealmList<>();

            if (reader.peek().equals(JsonToken.BEGIN_ARRAY)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    try {
                        // Uses the same fallback for longs: an unreadable entry is skipped and
                        // stored as 0L.
                        objList.add(new RealmLong(reader.nextLong()));
                    } catch (Exception e) {
                        reader.skipValue();
                        objList.add(new RealmLong(0L));
                    }
                }
                reader.endArray();
            }

            return objList;
        }

        @Override
        public void write(JsonWriter out, RealmList<RealmLong> obj) {

        }
    }

    public class ArrayToDoubleTypeAdapter extends TypeAdapter<RealmList<RealmDouble>> {

        @Override
        public RealmList<RealmDouble> read(JsonReader reader) throws IOException {
            RealmList<RealmDouble> objList = new RealmList<>();

            if (reader.peek().equals(JsonToken.BEGIN_ARRAY)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    try {
                        // Uses the same fallback for doubles: [1.5, {}] gives 1.5, 0.0.
                        objList.add(new RealmDouble(reader.nextDouble()));
                    } catch (Exception e) {
                        reader.skipValue();
                        objList.add(new RealmDouble(0.0));
                    }
                }
                reader.endArray();
            }

            return objList;
        }

        @Override
        public void write(JsonWriter out, RealmList<RealmDouble> obj) {

        }
    }

    public class ArrayToStringTypeAdapter extends TypeAdapter<RealmList<RealmString>> {

        @Override
        public RealmList<RealmString> read(JsonReader reader) throws IOException {
            RealmList<RealmString> objList = new RealmList<>();

            if (reader.peek().equals(JsonToken.BEGIN_ARRAY)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    try {
                        // nextString accepts numbers as well as strings, so numeric entries keep
                        // their text, while null, booleans, objects and arrays fall back; ["a", 7,
                        // null] gives "a", "7", "".
                        objList.add(new RealmString(reader.nextString()));
                    } catch (Exception e) {
                        reader.skipValue();
                        objList.add(new RealmString(""));
                    }
                }
                reader.endArray();
            }

            return objList;
        }

        @Override
        public void write(JsonWriter out, RealmList<RealmString> obj) {

        }
    }

    public static Gson getGson() {
        // Skip the internal fields declared by RealmObject itself
        ExclusionStrategy exclusionStrategy = new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                // Only fields whose declaring class is RealmObject are skipped, so fields declared
                // in subclasses are still serialized.
                return f.getDeclaringClass().equals(RealmObject.class);
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                // No whole class is excluded.
                return false;
            }
        };

        return new GsonBuilder()
                .setExclusionStrategies(exclusionStrategy)
                .create();
    }

}
