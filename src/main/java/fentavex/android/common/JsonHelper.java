package fentavex.android.common;

import android.graphics.Bitmap;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON by fields (gson): every non-static, non-transient field is written and read, getters are
 * never called. Bitmap fields are left out, since a decoded image is no data to store.
 */
public class JsonHelper {
	private static final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
		@Override
		public boolean shouldSkipField(FieldAttributes f) {
			return false;
		}

		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			return Bitmap.class.isAssignableFrom(clazz);
		}
	}).create();

	/**
	 * Gives "" when the object cannot be written.
	 */
	public static String toJson(Object obj) {
		try {
			return gson.toJson(obj);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Gives null for null, empty or broken input.
	 */
	public static <T> T parseObject(String json, Class<T> cls) {
		if (StringHelper.isNullOrEmpty(json)) {
			return null;
		}
		try {
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
