package com.ralvalor.newticketclient.client.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {

    private static Logger logger = LoggerFactory.getLogger(Utils.class);

    /**
     * Parses a JSON string; a string that is not JSON is logged and answers null.
     */
    public static JSONObject str2Json(long lid, String str) {
        try {
            return JSON.parseObject(str);
        } catch (JSONException e) {
            logger.error("[lid:{}][{}] not json: {} {}", lid, "Utils.str2Json", str, e.toString());
            return null;
        }
    }
}
