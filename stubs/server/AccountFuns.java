/* Shop server stand-in (see ShopServer): the account funs. */
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Random;
import java.util.regex.Pattern;

/*
 * Tables: "users" (user_id, username, password, email, mobile, user_money, photo, birthday),
 * "user_bindings" (bind_id, type "qq"/"weibo", openid, name, user_id: a third-party account bound
 * to a user) and "sent_codes" (code_id, target, purpose "reg"/"pwd", code: the codes this server
 * made; sending them by SMS or mail is not rebuilt, they go to the server's log as
 * "code <target> <code>").
 */
class AccountFuns {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	private static final Random RANDOM = new SecureRandom();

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
				JSONObject user = account(s, req.need("username"));
				if (user == null || !user.optString("password").equals(req.str("password"))) {
					throw new ShopServer.Failure(2, "用户名或密码错误");
				}
				// The bound form: the third-party account (type, user_id, name) joins this user.
				if (has(req, "type") && has(req, "user_id")) {
					bind(s, req.str("type"), req.str("user_id"), req.str("name"), user.optInt("user_id"));
				}
				return json("user_id", user.optInt("user_id"));
			}
		});
		s.register("user_login_sdk", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				JSONObject binding = binding(s, req.need("type"), req.need("user_id"));
				if (binding == null) {
					throw new ShopServer.Failure(2, "该帐号尚未绑定");
				}
				return json("user_id", binding.optInt("user_id"));
			}
		});
		s.register("reg_sendsms", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				String phone = req.need("phone").trim();
				if (!MOBILE.matcher(phone).matches()) {
					throw new ShopServer.Failure(2, "手机号码格式不正确");
				}
				if (account(s, phone) != null) {
					throw new ShopServer.Failure(2, "该手机号已注册");
				}
				return sendCode(s, phone, "reg");
			}
		});
		s.register("reg_sendemail", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				String email = req.need("email").trim();
				if (!EMAIL.matcher(email).matches()) {
					throw new ShopServer.Failure(2, "邮箱格式不正确");
				}
				if (account(s, email) != null) {
					throw new ShopServer.Failure(2, "该邮箱已注册");
				}
				return sendCode(s, email, "reg");
			}
		});
		s.register("send_sms", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				String phone = req.need("phone").trim();
				JSONObject user = account(s, phone);
				if (user == null || !phone.equals(user.optString("mobile"))
						&& !phone.equals(user.optString("username"))) {
					throw new ShopServer.Failure(2, "该手机号未注册");
				}
				return sendCode(s, phone, "pwd");
			}
		});
		s.register("send_email", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				String email = req.need("email").trim();
				JSONObject user = account(s, email);
				if (user == null || !email.equalsIgnoreCase(user.optString("email"))
						&& !email.equals(user.optString("username"))) {
					throw new ShopServer.Failure(2, "该邮箱未注册");
				}
				return sendCode(s, email, "pwd");
			}
		});
		s.register("register", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				String username = req.need("username").trim();
				String password = req.need("password");
				String code = req.need("code");
				boolean mobile = MOBILE.matcher(username).matches();
				if (!mobile && !EMAIL.matcher(username).matches()) {
					throw new ShopServer.Failure(2, "用户名须为手机号或邮箱");
				}
				if (account(s, username) != null) {
					throw new ShopServer.Failure(2, "该用户名已注册");
				}
				useCode(s, username, "reg", code);
				try {
					JSONObject user = new JSONObject().put("username", username).put("password", password)
							.put("email", mobile ? "" : username).put("mobile", mobile ? username : "")
							.put("user_money", "0.00").put("photo", "").put("birthday", "");
					s.insert("users", "user_id", user);
					if (has(req, "type") && has(req, "user_id")) {
						bind(s, req.str("type"), req.str("user_id"), req.str("name"), user.getInt("user_id"));
					}
					return json("user_id", user.getInt("user_id"));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		s.register("change_password", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				String username = req.need("username").trim();
				String password = req.need("password");
				String code = req.need("code");
				if (!password.equals(req.str("password1"))) {
					throw new ShopServer.Failure(2, "两次输入的密码不一致");
				}
				JSONObject user = account(s, username);
				if (user == null) {
					throw new ShopServer.Failure(2, "用户不存在");
				}
				useCode(s, username, "pwd", code);
				put(user, "password", password);
				return json("user_id", user.optInt("user_id"));
			}
		});
		s.register("user_info", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				JSONObject user = user(s, req);
				try {
					return new JSONObject().put("user_id", user.optInt("user_id"))
							.put("user_name", user.optString("username"))
							.put("user_money", Double.parseDouble(user.optString("user_money", "0")))
							.put("user_photo", user.optString("photo"))
							.put("email", user.optString("email"))
							.put("birthday", user.optString("birthday"))
							.put("mobile_phone", user.optString("mobile"));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		s.register("user_update", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				JSONObject user = user(s, req);
				// The face is a base64 picture; it becomes the user's photo, kept and served by this server.
				String photo = has(req, "face") ? upload(s, req.str("face")) : null;
				if (has(req, "email")) {
					if (!EMAIL.matcher(req.str("email").trim()).matches()) {
						throw new ShopServer.Failure(2, "邮箱格式不正确");
					}
					put(user, "email", req.str("email").trim());
				}
				if (has(req, "phone")) {
					if (!MOBILE.matcher(req.str("phone").trim()).matches()) {
						throw new ShopServer.Failure(2, "手机号码格式不正确");
					}
					put(user, "mobile", req.str("phone").trim());
				}
				if (has(req, "birthday")) {
					put(user, "birthday", req.str("birthday").trim());
				}
				if (photo != null) {
					put(user, "photo", photo);
				}
				try {
					return new JSONObject().put("user_id", user.optInt("user_id"))
							.put("user_photo", user.optString("photo"));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	/** The user the request's user_id names, or a Failure. */
	static JSONObject user(ShopServer s, ShopServer.Req req) throws ShopServer.Failure {
		String id = req.str("user_id");
		if (id == null || id.trim().length() == 0) {
			id = req.str("uid");
		}
		if (id == null || id.trim().length() == 0) {
			throw new ShopServer.Failure(2, "缺少参数 user_id");
		}
		JSONObject user = s.find("users", "user_id", id.trim());
		if (user == null) {
			throw new ShopServer.Failure(2, "用户不存在");
		}
		return user;
	}

	/** The user whose user name, mobile number or e-mail address is the given name, or null. */
	private static JSONObject account(ShopServer s, String name) {
		for (JSONObject user : s.table("users")) {
			if (name.equals(user.optString("username")) || name.equals(user.optString("mobile"))
					|| name.length() > 0 && name.equalsIgnoreCase(user.optString("email"))) {
				return user;
			}
		}
		return null;
	}

	private static JSONObject binding(ShopServer s, String type, String openid) {
		for (JSONObject row : s.table("user_bindings")) {
			if (type.equals(row.optString("type")) && openid.equals(row.optString("openid"))) {
				return row;
			}
		}
		return null;
	}

	/** Binds a third-party account to a user, in place of any user it was bound to before. */
	private static void bind(ShopServer s, final String type, final String openid, String name, int userId) {
		try {
			s.delete("user_bindings", new ShopServer.Filter() {
				@Override
				public boolean matches(JSONObject row) {
					return type.equals(row.optString("type")) && openid.equals(row.optString("openid"));
				}
			});
			s.insert("user_bindings", "bind_id", new JSONObject().put("type", type).put("openid", openid)
					.put("name", name == null ? "" : name).put("user_id", userId));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Makes a fresh code for the target (in place of an earlier one) and writes it to the log. */
	private static Object sendCode(ShopServer s, final String target, final String purpose) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		try {
			s.delete("sent_codes", new ShopServer.Filter() {
				@Override
				public boolean matches(JSONObject row) {
					return target.equalsIgnoreCase(row.optString("target")) && purpose.equals(row.optString("purpose"));
				}
			});
			s.insert("sent_codes", "code_id", new JSONObject().put("target", target).put("purpose", purpose)
					.put("code", code).put("time", System.currentTimeMillis() / 1000));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		s.log("code " + target + " " + code);
		return json("target", target);
	}

	/** Checks the code sent to the target for the purpose, and uses it up. */
	private static void useCode(ShopServer s, final String target, final String purpose, String code)
			throws ShopServer.Failure {
		JSONObject sent = null;
		for (JSONObject row : s.table("sent_codes")) {
			if (target.equalsIgnoreCase(row.optString("target")) && purpose.equals(row.optString("purpose"))) {
				sent = row;
			}
		}
		if (sent == null || !sent.optString("code").equalsIgnoreCase(code.trim())) {
			throw new ShopServer.Failure(2, "验证码错误");
		}
		try {
			s.delete("sent_codes", new ShopServer.Filter() {
				@Override
				public boolean matches(JSONObject row) {
					return target.equalsIgnoreCase(row.optString("target")) && purpose.equals(row.optString("purpose"));
				}
			});
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A base64 JPEG picture as a data: URL; a Failure when it is no such picture. */
	static String dataUrl(String base64) throws ShopServer.Failure {
		// A '+' the form encoding left raw arrives as a space; line breaks are base64's own.
		String text = base64.replace(' ', '+').replaceAll("[\\r\\n\\t]", "");
		byte[] bytes;
		try {
			bytes = Base64.getDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new ShopServer.Failure(2, "图片格式错误");
		}
		if (bytes.length < 3 || (bytes[0] & 0xff) != 0xff || (bytes[1] & 0xff) != 0xd8) {
			throw new ShopServer.Failure(2, "图片格式错误");
		}
		return "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(bytes);
	}

	/** Keeps a base64 JPEG picture and gives the URL this server serves it at. */
	static String upload(ShopServer s, String base64) throws ShopServer.Failure {
		String url = dataUrl(base64);
		String name = (s.uploads.size() + 1) + ".jpeg";
		s.uploads.put(name, Base64.getDecoder().decode(url.substring(url.indexOf(',') + 1)));
		return "http://localhost:" + s.port() + "/upload/" + name;
	}

	static boolean has(ShopServer.Req req, String name) {
		String value = req.str(name);
		return value != null && value.trim().length() > 0 && !"null".equals(value.trim());
	}

	static void put(JSONObject row, String key, Object value) {
		try {
			row.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject json(String key, Object value) {
		try {
			return new JSONObject().put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
