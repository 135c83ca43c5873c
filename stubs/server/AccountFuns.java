/* Shop server stand-in (see ShopServer): the account funs. */
package server;

import org.json.JSONException;
import org.json.JSONObject;

class AccountFuns {

	static void register(final ShopServer s) {
		s.register("servertime", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				return json("now_time", System.currentTimeMillis() / 1000);
			}
		});
		s.register("user_login", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				JSONObject user = s.find("users", "username", req.need("username"));
				if (user == null || !user.optString("password").equals(req.str("password"))) {
					throw new ShopServer.Failure(2, "用户名或密码错误");
				}
				return json("user_id", user.optInt("user_id"));
			}
		});
	}

	static JSONObject json(String key, Object value) {
		try {
			return new JSONObject().put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
