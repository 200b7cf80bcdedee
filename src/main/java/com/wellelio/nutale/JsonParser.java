/*
 * Converts JSON strings into entity objects through one lazily created, shared Gson instance. Each
 * list parser returns null for null or empty input. Otherwise it builds a List type token for its
 * entity and hands it to a common helper. That helper returns null and prints the stack trace when
 * the JSON is malformed. Callers therefore get null both for no content and for bad content.
 */
package com.wellelio.nutale;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.wellelio.nutale.db.entity.Alert;
import com.wellelio.nutale.db.entity.Banner;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.db.entity.Mobile;
import com.wellelio.nutale.db.entity.Notice;
import com.wellelio.nutale.db.entity.Position;
import com.wellelio.nutale.db.entity.SafeRegion;
import com.wellelio.nutale.db.entity.Silence;
import com.wellelio.nutale.db.entity.Travel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonParser {
	private static Gson gson;

	/**
	 * Synchronized so concurrent first calls cannot create two instances; later calls return the
	 * same one.
	 */
	public synchronized static Gson getGson() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}

	/**
	 * T is inferred from the caller's target type, so the cast is unchecked. Only syntax errors
	 * are caught; for those the result stays null.
	 */
	private static <T> T fromJsonType(String content, Type type) {
		T value = null;
		try {
			value = getGson().fromJson(content, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Unlike the list parsers, this does not screen out empty content before handing it to Gson.
	 */
	public static <T> T fromJson(String content, Class<T> type) {
		return fromJsonType(content, type);
	}

	public static ArrayList<Position> parsePositions(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		// The anonymous subclass keeps the generic List<Position> type at runtime despite erasure.
		// Gson fills List types with an ArrayList, which lets the result be returned as ArrayList.
		Type type = new TypeToken<List<Position>>() {}.getType();
		return fromJsonType(content, type);
	}

	public static ArrayList<Locator> parseLocators(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		Type type = new TypeToken<List<Locator>>() {}.getType();
		return fromJsonType(content, type);
	}

	public static ArrayList<Banner> parseBanners(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		Type type = new TypeToken<List<Banner>>() {}.getType();
		return fromJsonType(content, type);
	}

	public static ArrayList<Travel> parseTravels(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		Type type = new TypeToken<List<Travel>>() {}.getType();
		return fromJsonType(content, type);
	}

	public static ArrayList<SafeRegion> parseSafeRegions(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		Type type = new TypeToken<List<SafeRegion>>() {}.getType();
		return fromJsonType(content, type);
	}

	public static ArrayList<Notice> parseNotices(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		Type type = new TypeToken<List<Notice>>() {}.getType();
		return fromJsonType(content, type);
	}

	/**
	 * Same parse as parsePositions, but the result is declared as List.
	 */
	public static List<Position> parsePositionList(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		Type type = new TypeToken<List<Position>>() {}.getType();
		return fromJsonType(content, type);
	}

	public static ArrayList<Alert> parseAlerts(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		Type type = new TypeToken<List<Alert>>() {}.getType();
		return fromJsonType(content, type);
	}

	public static ArrayList<Mobile> parseMobiles(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		Type type = new TypeToken<List<Mobile>>() {}.getType();
		return fromJsonType(content, type);
	}

	public static ArrayList<Silence> parseSilences(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		Type type = new TypeToken<List<Silence>>() {}.getType();
		return fromJsonType(content, type);
	}
}
