/*
 * Supplies Gson hooks for String values. The outer class is a serializer and deserializer pair
 * whose interface methods delegate to serializeString and deserializeString. The nested
 * StringTypeAdapter and its factory replace Gson's handling of String fields. ResponseCallback
 * registers the factory, so every String it reads goes through readString.
 */
package com.telvitec.jinuary.common.api;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public class StringJsonConverter implements JsonDeserializer<String>, JsonSerializer<String> {
	public JsonElement serializeString(String src, Type typeOfSrc,
			JsonSerializationContext context) {
		if (src == null) {
			return new JsonPrimitive("ssss");
		} else {
			return new JsonPrimitive("aaaaa");
		}
	}

	public String deserializeString(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) {
		// Throws IllegalStateException when the element is not a primitive, such as a nested
		// object, an array or JSON null.
		return json.getAsJsonPrimitive().getAsString();
	}

	@Override
	public String deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) {
		return deserializeString(json, typeOfT, context);
	}

	@Override
	public JsonElement serialize(String src, Type typeOfSrc,
			JsonSerializationContext context) {
		return serializeString(src, typeOfSrc, context);
	}

	// Reads JSON null values as empty strings.
	public static class StringTypeAdapter extends TypeAdapter<String> {

		public String readString(JsonReader reader) throws IOException {
			String reValue = "";
			// The null token must be consumed with nextNull; otherwise the reader stays on it and
			// the next read fails.
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
			} else {
				// nextString also returns numeric tokens as text, e.g. 12 becomes "12", but throws
				// on booleans, objects and arrays.
				reValue = reader.nextString();
			}
			return reValue;
		}

		public void writeString(JsonWriter writer, String value)
				throws IOException {
			// Writing keeps nulls as JSON null; only reading maps them to an empty string.
			if (value == null) {
				writer.nullValue();
				return;
			}
			writer.value(value);
		}

		@Override
		public String read(JsonReader reader) throws IOException {
			return readString(reader);
		}

		@Override
		public void write(JsonWriter writer, String value) throws IOException {
			writeString(writer, value);
		}

	}

	public static class StringTypeAdapterFactory<T> implements TypeAdapterFactory {

		public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {

			Class<T> rawType = (Class<T>) type.getRawType();
			// Returning null tells Gson that this factory does not handle the type, so only
			// exactly String uses the adapter and all other types keep Gson's own.
			if (rawType != String.class) {
				return null;
			}
			return (TypeAdapter<T>) new StringTypeAdapter();
		}
	}
}
