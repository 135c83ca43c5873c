/* Shop server stand-in (see ShopServer): the catalogue funs (goods, sales, ads, brands, categories, comments). */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
 * Tables of the data (shop.json):
 *   goods       goods_id, section (today/minping/muying/chengren/youji/dianzi/global), cat_id, brand_id,
 *               goods_name, market_price, shop_price, goods_number (stock), salesnum, goods_img
 *   brands      brand_id, brand_name, brand_img, country
 *   categories  id, name, category_img, colors and sizes (the 颜色 and 尺码 choices of its goods)
 *   group_buys  group_buy_id, kind (today/sg/tehui/qiangguang/zy), goods_id, price (the sale price),
 *               start_h/end_h (hours from the hour the server started), all_sale, restrict_amount,
 *               act_name (sg), repeat_h (sg: the flash sale comes back every repeat_h hours),
 *               reason and refer_price (the global kinds)
 *   stars       ad_id, group_buy_id, img
 *   ads         ad_id, type (0 is the today page), ad_name, ad_code, goods_id or group_buy_id (what a tap
 *               opens, answered as ad_link), start_h/end_h; or pages (the sections of a web page this
 *               server serves as /ad/<ad_id>.html, /ad/<ad_id>-2.html ..., its address answered as ad_link)
 *   comments    comment_id, goods_id, user_id, user_name, user_photo, content, score (1-5), add_time, agree
 *   cloths      id, title, brand_id, img, appimg, start_h/end_h, goods_ids
 * Times are answered in seconds since 1970, as text.
 */
class CatalogFuns {

	/** The hour the server started: the times of the data count from it. */
	static final long BASE = System.currentTimeMillis() / 1000 / 3600 * 3600;

	/** The sections of the pages that list goods; each names its funs (minping_list, brand_minpinglist, ...). */
	private static final String[] SECTIONS = { "minping", "muying", "chengren", "youji", "dianzi" };

	static void register(final ShopServer s) {
		s.register("todaysale", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				int cat = req.num("cat_id", 0);
				int brand = req.num("brand_id", 0);
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (JSONObject buy : groupBuys(s, "today")) {
					JSONObject goods = goods(s, buy.optInt("goods_id"));
					if ((cat <= 0 || goods.optInt("cat_id") == cat)
							&& (brand <= 0 || goods.optInt("brand_id") == brand)) {
						items.add(saleItem(s, buy));
					}
				}
				return req.page(items, 10);
			}
		});
		s.register("getad", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				int type = req.num("type", 0);
				long now = now();
				JSONArray out = new JSONArray();
				for (JSONObject ad : s.table("ads")) {
					if (ad.optInt("type") != type || at(ad, "start_h") > now || at(ad, "end_h") <= now) {
						continue;
					}
					JSONObject item = json("ad_id", ad.optInt("ad_id"), "ad_name", ad.optString("ad_name"),
							"ad_code", ad.optString("ad_code"), "start_time", time(at(ad, "start_h")),
							"end_time", time(at(ad, "end_h")));
					if (ad.has("group_buy_id")) {
						put(item, "ad_link", ad.optString("group_buy_id"));
						put(item, "group_buy_id", ad.optInt("group_buy_id"));
					} else {
						put(item, "ad_link", ad.optString("goods_id"));
						put(item, "goods_id", ad.optInt("goods_id"));
					}
					if (ad.has("pages")) {
						put(item, "ad_link", "{site}/ad/" + ad.optInt("ad_id") + ".html");
					}
					out.put(item);
				}
				return out;
			}
		});
		s.register("starsuse", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				JSONArray out = new JSONArray();
				for (JSONObject star : s.table("stars")) {
					JSONObject buy = s.find("group_buys", "group_buy_id", star.optInt("group_buy_id"));
					if (buy == null || !active(buy)) {
						continue;
					}
					JSONObject goods = goods(s, buy.optInt("goods_id"));
					out.put(json("ad_id", star.optInt("ad_id"), "group_buy_id", star.optString("group_buy_id"),
							"img", star.optString("img"), "goods_id", goods.optInt("goods_id"),
							"goods_name", goods.optString("goods_name")));
				}
				return out;
			}
		});
		s.register("sg_list", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				final long now = now();
				List<JSONObject> sales = new ArrayList<JSONObject>();
				for (JSONObject buy : s.table("group_buys")) {
					if ("sg".equals(buy.optString("kind")) && window(buy)[1] > now) {
						sales.add(buy);
					}
				}
				// The running sale first, then the ones to come.
				Collections.sort(sales, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(window(a)[0], window(b)[0]);
					}
				});
				JSONArray out = new JSONArray();
				for (JSONObject buy : sales) {
					JSONObject item = saleItem(s, buy);
					long[] window = window(buy);
					put(item, "act_name", buy.optString("act_name"));
					put(item, "begin_time", time(window[0]));
					put(item, "terminal_time", time(window[1]));
					put(item, "now_time", time(now));
					out.put(item);
				}
				return out;
			}
		});
		s.register("group_buy", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				JSONObject buy = s.find("group_buys", "group_buy_id", number(req.need("id")));
				if (buy == null) {
					throw new ShopServer.Failure(2, "活动不存在");
				}
				JSONObject goods = goods(s, buy.optInt("goods_id"));
				JSONObject item = saleItem(s, buy);
				List<JSONObject> comments = comments(s, goods.optInt("goods_id"));
				String desc = description(s, goods);
				put(item, "total_sale", buy.optInt("all_sale"));
				put(item, "comment_num", comments.size());
				put(item, "comment_scores", Math.round(averageScore(comments) * 20));
				put(item, "collect", collected(s, goods.optInt("goods_id")));
				put(item, "goods_desc_app", desc);
				put(item, "s_desc", desc);
				put(item, "act_name", buy.optString("act_name", goods.optString("goods_name")));
				return item;
			}
		});
		for (final String section : SECTIONS) {
			s.register(section + "_list", new ShopServer.Fun() {
				@Override
				public Object call(ShopServer.Req req) throws ShopServer.Failure {
					int brand = req.num("brand", 0);
					int cat = req.num("id", 0);
					List<JSONObject> items = new ArrayList<JSONObject>();
					for (JSONObject goods : s.table("goods")) {
						if (section.equals(goods.optString("section"))
								&& (brand <= 0 || goods.optInt("brand_id") == brand)
								&& (cat <= 0 || goods.optInt("cat_id") == cat)) {
							items.add(listItem(s, goods));
						}
					}
					return req.page(items, 10);
				}
			});
			s.register("brand_" + section + "list", new ShopServer.Fun() {
				@Override
				public Object call(ShopServer.Req req) throws ShopServer.Failure {
					return brands(s, sectionGoods(s, section));
				}
			});
			s.register("categories_" + section + "list", new ShopServer.Fun() {
				@Override
				public Object call(ShopServer.Req req) throws ShopServer.Failure {
					return categories(s, sectionGoods(s, section));
				}
			});
		}
		// The today page's brands and categories: those of the goods on today's sale.
		s.register("brand_list", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				return brands(s, todayGoods(s));
			}
		});
		s.register("categories_list", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				return categories(s, todayGoods(s));
			}
		});
		ShopServer.Fun info = new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				JSONObject goods = s.find("goods", "goods_id", number(req.need("goods_id")));
				if (goods == null) {
					throw new ShopServer.Failure(2, "商品不存在");
				}
				return detail(s, goods);
			}
		};
		s.register("minping_info", info);
		s.register("muying_info", info);
		s.register("chengren_info", info);
		s.register("youji_info", info);
		s.register("comment_lists", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (JSONObject comment : comments(s, Integer.parseInt(number(req.need("goods_id"))))) {
					JSONObject user = s.find("users", "user_id", comment.optInt("user_id"));
					items.add(json("goods_id", comment.optInt("goods_id"),
							"user_id", comment.optInt("user_id"),
							"user_name", user != null ? user.optString("username") : comment.optString("user_name"),
							"user_photo", user != null && user.has("photo") ? user.optString("photo")
									: comment.optString("user_photo"),
							"content", comment.optString("content"), "score", comment.optInt("score"),
							"add_time", comment.optString("add_time"), "agree", comment.optInt("agree")));
				}
				return req.page(items, 10);
			}
		});
		s.register("cloths", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				long now = now();
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (JSONObject cloths : s.table("cloths")) {
					if (at(cloths, "end_h") > now) {
						items.add(clothsItem(s, cloths));
					}
				}
				return req.page(items, 3);
			}
		});
		s.register("cloths_list", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				JSONObject cloths = s.find("cloths", "id", number(req.need("cloths_id")));
				if (cloths == null) {
					throw new ShopServer.Failure(2, "专场不存在");
				}
				boolean inStock = req.num("is_have", 0) == 1;
				List<JSONObject> goodsList = new ArrayList<JSONObject>();
				JSONArray ids = cloths.optJSONArray("goods_ids");
				for (int i = 0; ids != null && i < ids.length(); i++) {
					JSONObject goods = goods(s, ids.optInt(i));
					if (goods != null && (!inStock || goods.optInt("goods_number") > 0)) {
						goodsList.add(goods);
					}
				}
				sort(goodsList, req.num("type", 1), req.num("order", 1));
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (JSONObject goods : goodsList) {
					JSONObject item = listItem(s, goods);
					put(item, "salesnum", goods.optInt("salesnum"));
					put(item, "goods_number", goods.optInt("goods_number"));
					items.add(item);
				}
				return req.page(items, 6);
			}
		});
		s.register("global_purchase", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				int type = req.num("type", 0);
				if (type == 0) {
					// The global page's showcase: the first few of each list.
					int size = Math.max(1, req.num("size", 4));
					return json("tehui", first(globalItems(s, "tehui"), size),
							"qiangguang", first(globalItems(s, "qiangguang"), size),
							"zy", first(globalItems(s, "zy"), size));
				}
				String[] kinds = { null, "tehui", "qiangguang", "zy" };
				if (type < 0 || type >= kinds.length) {
					throw new ShopServer.Failure(2, "类型错误");
				}
				return req.page(globalItems(s, kinds[type]), 6);
			}
		});
		s.register("global_search", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				String key = req.str("key");
				if (key == null) {
					throw new ShopServer.Failure(2, "缺少参数 key");
				}
				key = key.trim().toLowerCase(Locale.ROOT);
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (String kind : new String[] { "tehui", "qiangguang", "zy" }) {
					for (JSONObject item : globalItems(s, kind)) {
						if (item.optString("goods_name").toLowerCase(Locale.ROOT).contains(key)) {
							items.add(item);
						}
					}
				}
				return req.page(items, 20);
			}
		});
	}

	// ---- rows ----

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** A time of the data (hours from BASE) in seconds. */
	static long at(JSONObject row, String hoursField) {
		return BASE + row.optLong(hoursField) * 3600;
	}

	static String time(long seconds) {
		return String.valueOf(seconds);
	}

	/**
	 * A sale's start and end in seconds. A flash sale (repeat_h) that has ended comes back: it is
	 * moved on by whole periods until it ends after now.
	 */
	static long[] window(JSONObject buy) {
		long start = at(buy, "start_h");
		long end = at(buy, "end_h");
		long period = buy.optLong("repeat_h") * 3600;
		long now = now();
		if (period > 0 && end <= now) {
			long shift = ((now - end) / period + 1) * period;
			start += shift;
			end += shift;
		}
		return new long[] { start, end };
	}

	static boolean active(JSONObject buy) {
		long[] window = window(buy);
		long now = now();
		return window[0] <= now && now < window[1];
	}

	static JSONObject goods(ShopServer s, int goodsId) {
		return s.find("goods", "goods_id", goodsId);
	}

	/** The running sales of one kind, in the data's order. */
	static List<JSONObject> groupBuys(ShopServer s, String kind) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject buy : s.table("group_buys")) {
			if (kind.equals(buy.optString("kind")) && active(buy) && goods(s, buy.optInt("goods_id")) != null) {
				rows.add(buy);
			}
		}
		return rows;
	}

	static List<JSONObject> sectionGoods(ShopServer s, String section) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject goods : s.table("goods")) {
			if (section.equals(goods.optString("section"))) {
				rows.add(goods);
			}
		}
		return rows;
	}

	static List<JSONObject> todayGoods(ShopServer s) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject buy : groupBuys(s, "today")) {
			rows.add(goods(s, buy.optInt("goods_id")));
		}
		return rows;
	}

	static List<JSONObject> comments(ShopServer s, int goodsId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject comment : s.table("comments")) {
			if (comment.optInt("goods_id") == goodsId) {
				rows.add(comment);
			}
		}
		// Newest first.
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("add_time"), a.optLong("add_time"));
			}
		});
		return rows;
	}

	static double averageScore(List<JSONObject> comments) {
		if (comments.isEmpty()) {
			return 0;
		}
		double sum = 0;
		for (JSONObject comment : comments) {
			sum += comment.optInt("score");
		}
		return sum / comments.size();
	}

	/** How many times the goods is in a collection (the collections table, when there is one). */
	static int collected(ShopServer s, int goodsId) {
		int count = 0;
		for (JSONObject row : s.table("collections")) {
			if (row != null && row.optInt("goods_id") == goodsId) {
				count++;
			}
		}
		return count;
	}

	// ---- answers ----

	static String money(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	/** Price over market price in tenths (折), one decimal. */
	static String discount(double price, double market) {
		return market <= 0 ? "10.0" : String.format(Locale.ROOT, "%.1f", price * 10 / market);
	}

	static void images(JSONObject item, JSONObject goods) {
		String img = goods.optString("goods_img");
		put(item, "goods_img", img);
		put(item, "goods_thumb", img.replace(".png", "_thumb.png"));
		put(item, "original_img", img);
		put(item, "app_goods_img", img);
	}

	/** A sale (group buy) with its goods: the fields the today, flash and global lists read. */
	static JSONObject saleItem(ShopServer s, JSONObject buy) {
		JSONObject goods = goods(s, buy.optInt("goods_id"));
		long[] window = window(buy);
		double market = goods.optDouble("market_price");
		double price = buy.optDouble("price");
		JSONObject item = json("group_buy_id", buy.optInt("group_buy_id"), "goods_id", goods.optInt("goods_id"),
				"goods_name", goods.optString("goods_name"), "cat_id", goods.optInt("cat_id"),
				"brand_id", goods.optInt("brand_id"), "start_date", time(window[0]), "end_date", time(window[1]),
				"market_price", money(market), "shop_price", money(price), "discount", discount(price, market),
				"all_sale", buy.optInt("all_sale"), "restrict_amount", String.valueOf(buy.optInt("restrict_amount")));
		images(item, goods);
		if (buy.has("reason")) {
			put(item, "r_reasono", buy.optString("reason"));
			put(item, "refer_prices", money(buy.optDouble("refer_price")));
		}
		return item;
	}

	static List<JSONObject> globalItems(ShopServer s, String kind) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject buy : groupBuys(s, kind)) {
			items.add(saleItem(s, buy));
		}
		return items;
	}

	static JSONArray first(List<JSONObject> items, int size) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < Math.min(size, items.size()); i++) {
			out.put(items.get(i));
		}
		return out;
	}

	/** A goods of a section list. */
	static JSONObject listItem(ShopServer s, JSONObject goods) {
		JSONObject brand = s.find("brands", "brand_id", goods.optInt("brand_id"));
		double market = goods.optDouble("market_price");
		double price = goods.optDouble("shop_price");
		JSONObject item = json("goods_id", goods.optInt("goods_id"), "goods_name", goods.optString("goods_name"),
				"name", brand != null ? brand.optString("brand_name") : "", "cat_id", goods.optInt("cat_id"),
				"brand_id", goods.optInt("brand_id"), "market_price", money(market), "shop_price", money(price),
				"discount", discount(price, market));
		images(item, goods);
		return item;
	}

	static String description(ShopServer s, JSONObject goods) {
		JSONObject brand = s.find("brands", "brand_id", goods.optInt("brand_id"));
		JSONObject cat = s.find("categories", "id", goods.optInt("cat_id"));
		return "<h3>" + goods.optString("goods_name") + "</h3><p>品牌：" + (brand != null ? brand.optString("brand_name") : "")
				+ "　分类：" + (cat != null ? cat.optString("name") : "") + "</p><img src=\"" + goods.optString("goods_img")
				+ "\" width=\"100%\"/>";
	}

	/** A goods as the product screens read it, with its 颜色 and 尺码 choices. */
	static JSONObject detail(ShopServer s, JSONObject goods) {
		int goodsId = goods.optInt("goods_id");
		JSONObject brand = s.find("brands", "brand_id", goods.optInt("brand_id"));
		JSONObject cat = s.find("categories", "id", goods.optInt("cat_id"));
		List<JSONObject> comments = comments(s, goodsId);
		double avg = averageScore(comments);
		double market = goods.optDouble("market_price");
		double price = goods.optDouble("shop_price");
		String desc = description(s, goods);
		JSONObject item = json("goods_id", goodsId, "cat_id", goods.optInt("cat_id"),
				"brand_id", goods.optInt("brand_id"), "goods_name", goods.optString("goods_name"),
				"goods_number", goods.optInt("goods_number"),
				"salesnum", goods.optInt("salesnum"), "market_price", money(market), "shop_price", money(price),
				"discount", discount(price, market), "goods_desc", desc, "goods_desc_app", desc,
				"goods_country", brand != null ? brand.optString("country") : "",
				"avg", String.format(Locale.ROOT, "%.1f", avg), "scores", Math.round(avg * 20),
				"comment_num", comments.size(), "end_time", endTime(s, goodsId));
		images(item, goods);
		JSONArray colors = cat != null ? cat.optJSONArray("colors") : null;
		JSONArray sizes = cat != null ? cat.optJSONArray("sizes") : null;
		JSONArray colorChild = new JSONArray();
		JSONArray sizeChild = new JSONArray();
		StringBuilder spec = new StringBuilder();
		for (int i = 0; colors != null && i < colors.length(); i++) {
			colorChild.put(json("id", String.valueOf(goodsId * 100 + i + 1), "name", colors.optString(i)));
		}
		for (int i = 0; sizes != null && i < sizes.length(); i++) {
			sizeChild.put(json("id", goodsId * 100 + 50 + i + 1, "name", sizes.optString(i)));
			spec.append(i > 0 ? "/" : "").append(sizes.optString(i));
		}
		put(item, "goods_spec", spec.toString());
		put(item, "properties", new JSONArray().put(json("name", "颜色", "child", colorChild))
				.put(json("name", "尺码", "child", sizeChild)));
		return item;
	}

	/** When the goods' special ends: its running cloths (brand sale), else its running sale, else "0". */
	static String endTime(ShopServer s, int goodsId) {
		long now = now();
		for (JSONObject cloths : s.table("cloths")) {
			JSONArray ids = cloths.optJSONArray("goods_ids");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				if (ids.optInt(i) == goodsId && at(cloths, "start_h") <= now && now < at(cloths, "end_h")) {
					return time(at(cloths, "end_h"));
				}
			}
		}
		for (JSONObject buy : s.table("group_buys")) {
			if (buy.optInt("goods_id") == goodsId && active(buy)) {
				return time(window(buy)[1]);
			}
		}
		return "0";
	}

	static JSONObject clothsItem(ShopServer s, JSONObject cloths) {
		JSONObject brand = s.find("brands", "brand_id", cloths.optInt("brand_id"));
		double max = 0;
		double min = 10;
		JSONArray ids = cloths.optJSONArray("goods_ids");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject goods = goods(s, ids.optInt(i));
			if (goods != null) {
				double d = Double.parseDouble(discount(goods.optDouble("shop_price"), goods.optDouble("market_price")));
				max = Math.max(max, d);
				min = Math.min(min, d);
			}
		}
		if (min > max) {
			min = max;
		}
		// The discounts as whole 折 and their tenths: 6.5 is max_discount 6, max_discount_1 5.
		long maxTenths = Math.round(max * 10);
		long minTenths = Math.round(min * 10);
		return json("id", cloths.optInt("id"), "title", cloths.optString("title"), "img", cloths.optString("img"),
				"appimg", cloths.optString("appimg"), "brand_id", cloths.optInt("brand_id"),
				"brand_img", brand != null ? brand.optString("brand_img") : "",
				"begin_time", time(at(cloths, "start_h")), "end_time", time(at(cloths, "end_h")),
				"ctime", time(at(cloths, "start_h")), "goods_num", ids != null ? ids.length() : 0,
				"max_discount", String.valueOf(maxTenths / 10), "max_discount_1", String.valueOf(maxTenths % 10),
				"min_discount", String.valueOf(minTenths / 10), "min_discount_1", String.valueOf(minTenths % 10));
	}

	/**
	 * Sorts goods for cloths_list: type 2 by sales, 3 by price, 4 by discount, 1 (or other) as the
	 * cloths lists them; order 1 is high to low, 0 low to high.
	 */
	static void sort(List<JSONObject> goodsList, final int type, final int order) {
		if (type < 2 || type > 4) {
			return;
		}
		Collections.sort(goodsList, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = Double.compare(key(a), key(b));
				if (c == 0) {
					c = Integer.compare(a.optInt("goods_id"), b.optInt("goods_id"));
				}
				return order == 0 ? c : -c;
			}

			private double key(JSONObject goods) {
				if (type == 2) {
					return goods.optInt("salesnum");
				}
				if (type == 3) {
					return goods.optDouble("shop_price");
				}
				return goods.optDouble("shop_price") / goods.optDouble("market_price");
			}
		});
	}

	/** The brands of the goods, in brand order, each with how many of the goods it has. */
	static JSONArray brands(ShopServer s, List<JSONObject> goodsList) {
		Map<Integer, Integer> counts = counts(goodsList, "brand_id");
		JSONArray out = new JSONArray();
		for (JSONObject brand : s.table("brands")) {
			Integer count = counts.get(brand.optInt("brand_id"));
			if (count != null) {
				out.put(json("brand_id", brand.optInt("brand_id"), "brand_name", brand.optString("brand_name"),
						"brand_img", brand.optString("brand_img"), "goods_num", String.valueOf(count)));
			}
		}
		return out;
	}

	/** The categories of the goods, in category order. */
	static JSONArray categories(ShopServer s, List<JSONObject> goodsList) {
		Map<Integer, Integer> counts = counts(goodsList, "cat_id");
		JSONArray out = new JSONArray();
		for (JSONObject cat : s.table("categories")) {
			Integer count = counts.get(cat.optInt("id"));
			if (count != null) {
				out.put(json("id", cat.optInt("id"), "name", cat.optString("name"),
						"category_img", cat.optString("category_img"), "goods_num", String.valueOf(count)));
			}
		}
		return out;
	}

	/** How many of the goods have each value of the field. */
	private static Map<Integer, Integer> counts(List<JSONObject> goodsList, String field) {
		Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
		for (JSONObject goods : goodsList) {
			Integer id = goods.optInt(field);
			counts.put(id, counts.containsKey(id) ? counts.get(id) + 1 : 1);
		}
		return counts;
	}

	/** A request's id as a plain number (the app sends ids as text), or a Failure. */
	static String number(String value) throws ShopServer.Failure {
		try {
			return String.valueOf(Integer.parseInt(value.trim()));
		} catch (NumberFormatException e) {
			throw new ShopServer.Failure(2, "参数错误 " + value);
		}
	}

	/**
	 * The web page of an ad with pages: "34.html" is the first section of ad 34, "34-2.html" the
	 * second; each links to the next. Null when there is no such ad or section.
	 */
	static String adPage(ShopServer s, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{1,6})(?:-(\\d{1,6}))?\\.html").matcher(name);
		JSONObject ad = m.matches() ? s.find("ads", "ad_id", m.group(1)) : null;
		JSONArray pages = ad == null ? null : ad.optJSONArray("pages");
		int n = m.matches() && m.group(2) != null ? Integer.parseInt(m.group(2)) : 1;
		if (pages == null || n < 1 || n > pages.length()) {
			return null;
		}
		String title = ad.optString("ad_name");
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><img src=\"" + ad.optString("ad_code") + "\" width=\"100%\"/><p>" + pages.optString(n - 1)
				+ "</p>" + (n < pages.length() ? "<a href=\"/ad/" + m.group(1) + "-" + (n + 1) + ".html\">下一页</a>" : "")
				+ "</body></html>";
	}

	// ---- JSON ----

	static JSONObject json(Object... keysAndValues) {
		JSONObject out = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			put(out, (String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return out;
	}

	static void put(JSONObject object, String key, Object value) {
		try {
			object.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
