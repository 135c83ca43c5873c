package com.pelreren.aishangmei.service;

import static org.junit.Assert.assertEquals;

import com.pelreren.aishangmei.testing.ShopTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkApiTest extends ShopTest {

	private final List<String> heard = new ArrayList<String>();

	private NetworkListener listener() {
		return new NetworkListener() {
			@Override
			public void onDao(int id, JSONObject data) {
				heard.add("dao " + id + " " + data.optJSONObject("val").optInt("user_id"));
			}

			@Override
			public void onComplete(int id) {
				heard.add("complete " + id);
			}

			@Override
			public void onError(int id, int code, String msg) {
				heard.add("error " + id + " " + code + " " + msg);
			}
		};
	}

	@Test
	public void loginAnswersTheUserIdOrTheServersError() throws Exception {
		NetworkApi.login("alice", "secret1", 7, listener());
		await(() -> heard.size() == 2);
		assertEquals("[dao 7 1, complete 7]", heard.toString());

		heard.clear();
		NetworkApi.login("alice", "wrong", 8, listener());
		await(() -> heard.size() == 1);
		assertEquals("[error 8 2 用户名或密码错误]", heard.toString());
	}
}
