/*
 * Shared Jackson mapper that converts objects to and from JSON, ignoring input properties the
 * target class lacks instead of failing.
 */
package com.milera.iasnative.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * json 工具，按公有字段读写，忽略未知字段
 */
public class JsonUtils {

    /**
     * One configured mapper is reused for every call.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static <T> T readValue(String json, Class<T> cls) throws Exception {
        return mapper.readValue(json, cls);
    }

    public static String toJson(Object value) throws Exception {
        return mapper.writeValueAsString(value);
    }
}
