/*
 * Reads the status, message and body from server responses wrapped in a head and body envelope.
 */
package net.ralnotor.pocket.parent.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析服务器返回的数据: {"head":{"statusCode":"000000","msg":""},"body":...}
 */
public class ParserJson {
	public static final String SUCCESS = "000000";

	/**
	 * @return 0 成功, 1 服务器返回其他状态码, -1 数据无法解析
	 */
	public static int checkCode(String json) {
		try {
			JSONObject head = JSON.parseObject(json).getJSONObject("head");
			// Any exception, including a missing head, goes to the catch and returns -1; a head
			// with another code returns 1.
			return SUCCESS.equals(head.getString("statusCode")) ? 0 : 1;
		} catch (Exception e) {
			L.e("ParserJson", "checkCode " + json, e);
			return -1;
		}
	}

	public static String getMsg(String json) {
		try {
			return JSON.parseObject(json).getJSONObject("head").getString("msg");
		} catch (Exception e) {
			// Input that cannot be parsed returns this fixed text instead of throwing.
			return "数据异常";
		}
	}

	public static JSONObject getBody(String json) {
		// Unlike checkCode, this and getStringBody let parse exceptions reach the caller, so check
		// the code first.
		return JSON.parseObject(json).getJSONObject("body");
	}

	public static String getStringBody(String json) {
		return JSON.parseObject(json).getString("body");
	}

	public static <T> List<T> getBodyList(String json, Class<T> clazz) {
		JSONArray body = JSON.parseObject(json).getJSONArray("body");
		if (body == null) {
			// A missing body gives an empty list instead of null.
			return new ArrayList<T>();
		}
		return body.toJavaList(clazz);
	}
}
