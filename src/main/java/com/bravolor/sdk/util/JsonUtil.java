/*
 * Reads JSON strings and files into beans, arrays and lists of maps through one shared Jackson
 * ObjectMapper configured once in the static block. Parsing is made lenient: unknown properties,
 * nulls for primitives, single quotes, raw control characters and a lone value read as an array
 * are all accepted, while non-numeric numbers such as NaN are still rejected. addHandler adds to
 * that same configuration, so a handler affects every later call.
 */
package com.bravolor.sdk.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.DeserializationProblemHandler;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class JsonUtil {
	static private ObjectMapper mapper = new ObjectMapper();
	static {
		mapper.getDeserializationConfig().set(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.getSerializationConfig().setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
		// This second inclusion call replaces the first, so NON_DEFAULT is the setting in effect.
		mapper.getSerializationConfig().setSerializationInclusion(JsonSerialize.Inclusion.NON_DEFAULT);
		// 允许基本类型为空
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_NULL_FOR_PRIMITIVES, false);
		// 允许未转义的控制字符
		mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
		// 支持单引号
		mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
		// 不支持NaN
		mapper.configure(JsonParser.Feature.ALLOW_NON_NUMERIC_NUMBERS, false);
		// 允许单个值作为数组
		mapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		
	}
	
	public static void addHandler(DeserializationProblemHandler handler){
		mapper.getDeserializationConfig().addHandler(handler);
	}
	
	/**
	 * Pass an array type such as Foo[].class; the result is copied into an ArrayList in the same
	 * order. Because single values are accepted as arrays, a lone JSON object gives a one-element
	 * list.
	 */
	public static <T> ArrayList<T> getList(Class<? extends T[]> valueType, String jsonStr)
			throws IOException {
		T[] t = null;
		try {
			// A parse error is printed here and then passed on to the caller as the IOException.
			t=mapper.readValue(jsonStr, valueType);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		ArrayList<T> list=new ArrayList<T>();
		for (T t2 : t) {
			list.add(t2);
		}
		return list;
	}
	public static <T> T getBean(Class<T> clazz, String jsonStr)
			throws JsonParseException, JsonMappingException, IOException {
		return (T) mapper.readValue(jsonStr, clazz);
	}
	/**
	 * The raw List.class read turns each JSON object into a LinkedHashMap, so key order is kept.
	 */
	public static List<LinkedHashMap<String, Object>> get(String jsonStr) throws JsonParseException, JsonMappingException, IOException {
		return mapper.readValue(jsonStr, List.class);
	}
	public static <T> T getBean(Class<T> clazz,File jsonfile)
			throws JsonParseException, JsonMappingException, IOException {
		return (T) mapper.readValue(jsonfile, clazz);
	}
}
