/* Shop server stand-in (see ShopServer): the cart, order, collection, coupon, address and region funs. */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/*
 * Tables of the data (shop.json) these funs keep; the goods come from the catalogue's "goods" and
 * "group_buys" (see CatalogFuns):
 *   regions      region_id, region_name, parent_id, region_type (0 country, 1 province, 2 city, 3 district)
 *   deliveries   delivery_id, sections (the goods sections shipped from that place)
 *   addresses    address_id, user_id, consignee, country, province, city, district (region ids), address,
 *                zipcode, mobile, id_card, id_card_photo1, id_card_photo2, is_default ...
 *   carts        rec_id, user_id, goods_id, goods_number, goods_attr, rec_type (0 goods, 1 sale, 2 global
 *                sale), g_id (the group_buy_id, 0 for goods)
 *   orders       order_id, order_sn, user_id, add_time, order_status (0 new, 1 confirmed, 2 cancelled),
 *                pay_status (0 unpaid, 2 paid), shipping_status (0 not shipped, 1 shipped, 2 received),
 *                the address (consignee, province, city, district, address, mobile, zipcode), delivery_id,
 *                order_amount, goods_list (the lines as ordered)
 *   coupons      coupon_id, user_id, name, type, outmoney (spend at least), money (off), begin_time,
 *                end_time, brand_ids, cat_ids, used_time (0 while unused), order_id
 *   collections  rec_id, user_id, goods_id, add_time, is_attention
 */
class OrderFuns {

	static void register(final ShopServer s) {
		// ---- cart ----
		s.register("cart_list", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				int userId = userId(s, req);
				JSONArray out = new JSONArray();
				for (JSONObject line : cart(s, userId)) {
					out.put(cartLine(s, line));
				}
				return out;
			}
		});
		s.register("cart_add", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				int userId = userId(s, req);
				JSONObject goods = goods(s, req.need("goods_id"));
				int number = number(req);
				String attr = attr(s, goods, req.str("spec"));
				return addLine(s, userId, goods, 0, 0, attr, number, 0);
			}
		});
		s.register("group_add", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				int userId = userId(s, req);
				JSONObject buy = s.find("group_buys", "group_buy_id", req.need("group_buy_id").trim());
				if (buy == null) {
					throw new ShopServer.Failure(2, "该活动不存在");
				}
				if (!CatalogFuns.active(buy)) {
					throw new ShopServer.Failure(2, "该活动不在进行中");
				}
				JSONObject goods = goods(s, buy.optString("goods_id"));
				int number = number(req);
				int recType = isGlobal(buy) ? 2 : 1;
				return addLine(s, userId, goods, recType, buy.optInt("group_buy_id"), "", number,
						buy.optInt("restrict_amount"));
			}
		});
		s.register("cart_update", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				int userId = userId(s, req);
				JSONObject line = cartRow(s, userId, req.need("rec_id"));
				int count;
				try {
					count = Integer.parseInt(req.need("goods_number").trim());
				} catch (NumberFormatException e) {
					throw new ShopServer.Failure(2, "数量错误");
				}
				if (count < 1) {
					throw new ShopServer.Failure(2, "数量错误");
				}
				checkStock(s, line, count);
				AccountFuns.put(line, "goods_number", count);
				return new JSONArray().put(cartLine(s, line));
			}
		});
		s.register("cart_del", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				final int userId = userId(s, req);
				final String recId = cartRow(s, userId, req.need("rec_id")).optString("rec_id");
				delete(s, "carts", new ShopServer.Filter() {
					@Override
					public boolean matches(JSONObject row) {
						return row.optInt("user_id") == userId && recId.equals(row.optString("rec_id"));
					}
				});
				return AccountFuns.json("cart_num", cart(s, userId).size());
			}
		});
		s.register("clear_cart", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				final int userId = userId(s, req);
				delete(s, "carts", new ShopServer.Filter() {
					@Override
					public boolean matches(JSONObject row) {
						return row.optInt("user_id") == userId;
					}
				});
				return AccountFuns.json("cart_num", 0);
			}
		});

		// ---- orders ----
		s.register("order_add", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				final int userId = userId(s, req);
				JSONObject address = address(s, userId, req.need("address_id"));
				int deliveryId = req.num("delivery_id", 0);
				List<JSONObject> cart = cart(s, userId);
				if (cart.isEmpty()) {
					throw new ShopServer.Failure(2, "购物车是空的");
				}
				// The lines that ship from the delivery place; with no place given, the whole cart,
				// which must then ship from one place.
				final List<Integer> taken = new ArrayList<Integer>();
				JSONArray goodsList = new JSONArray();
				double amount = 0;
				for (JSONObject line : cart) {
					JSONObject answer = cartLine(s, line);
					int lineDelivery = answer.optInt("delivery_id");
					if (deliveryId == 0) {
						deliveryId = lineDelivery;
					}
					if (lineDelivery != deliveryId) {
						if (req.num("delivery_id", 0) == 0) {
							throw new ShopServer.Failure(2, "产品不是同一个发货地点");
						}
						continue;
					}
					checkStock(s, line, line.optInt("goods_number"));
					double price = answer.optDouble("goods_price");
					int number = line.optInt("goods_number");
					goodsList.put(CatalogFuns.json("goods_id", line.optInt("goods_id"),
							"goods_name", answer.optString("goods_name"), "goods_sn", answer.optString("goods_sn"),
							"market_price", answer.optDouble("market_price"), "goods_price", price,
							"goods_number", number, "goods_attr", answer.optString("goods_attr"),
							"rec_type", line.optInt("rec_type"), "g_id", line.optInt("g_id"),
							"goods_img", goodsImage(s, line.optInt("goods_id"))));
					amount += price * number;
					taken.add(line.optInt("rec_id"));
				}
				if (taken.isEmpty()) {
					throw new ShopServer.Failure(2, "购物车中没有从该发货地点发货的商品");
				}
				long now = System.currentTimeMillis() / 1000;
				JSONObject order = CatalogFuns.json("user_id", userId, "add_time", now, "order_status", 0,
						"pay_status", 0, "shipping_status", 0, "consignee", address.optString("consignee"),
						"country", address.optInt("country", 1), "province", address.optInt("province"),
						"city", address.optInt("city"), "district", address.optInt("district"),
						"address", address.optString("address"), "mobile", address.optString("mobile"),
						"zipcode", address.optString("zipcode"), "address_id", address.optInt("address_id"),
						"delivery_id", deliveryId, "order_amount", round(amount), "goods_list", goodsList);
				try {
					s.insert("orders", "order_id", order);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				AccountFuns.put(order, "order_sn",
						new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(now * 1000))
								+ String.format(Locale.ROOT, "%06d", order.optInt("order_id")));
				delete(s, "carts", new ShopServer.Filter() {
					@Override
					public boolean matches(JSONObject row) {
						return row.optInt("user_id") == userId && taken.contains(row.optInt("rec_id"));
					}
				});
				return CatalogFuns.json("order_id", order.optInt("order_id"), "order_sn", order.optString("order_sn"),
						"order_amount", CatalogFuns.money(order.optDouble("order_amount")),
						"consignee", order.optString("consignee"), "mobile", order.optString("mobile"),
						"address", regionText(s, order) + order.optString("address"),
						"delivery_id", deliveryId, "add_time", now);
			}
		});
		s.register("order_list", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				int userId = userId(s, req);
				String type = req.need("type");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject order : orders(s, userId)) {
					if (inList(order, type)) {
						rows.add(orderItem(s, order));
					}
				}
				return req.page(rows, 100);
			}
		});
		s.register("order_detail", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				int userId = userId(s, req);
				JSONObject order = order(s, userId, "order_id", req.need("order_id"));
				JSONObject item = orderItem(s, order);
				for (String key : new String[] { "consignee", "address", "mobile" }) {
					AccountFuns.put(item, key, order.optString(key));
				}
				for (String key : new String[] { "province", "city", "district" }) {
					AccountFuns.put(item, key, order.optInt(key));
				}
				AccountFuns.put(item, "formated_add_time", formatTime(order.optLong("add_time")));
				AccountFuns.put(item, "total_fee", CatalogFuns.money(order.optDouble("order_amount")));
				return item;
			}
		});
		s.register("order_change", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				int userId = userId(s, req);
				JSONObject order = order(s, userId, "order_sn", req.need("order_sn"));
				String type = req.need("type");
				if (!"cancel_order".equals(type)) {
					throw new ShopServer.Failure(2, "不支持的操作 " + type);
				}
				int status = order.optInt("order_status");
				if (order.optInt("pay_status") != 0 || status != 0 && status != 1) {
					throw new ShopServer.Failure(2, status == 2 ? "订单已取消" : "订单已付款，不能取消");
				}
				AccountFuns.put(order, "order_status", 2);
				return orderItem(s, order);
			}
		});

		// ---- regions and addresses ----
		s.register("region", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				JSONArray out = new JSONArray();
				for (JSONObject region : s.table("regions")) {
					if (region.optInt("region_type") >= 1 && region.optInt("region_type") <= 3) {
						out.put(CatalogFuns.json("region_id", region.optInt("region_id"),
								"region_name", region.optString("region_name"), "parent_id", region.optInt("parent_id"),
								"region_type", region.optInt("region_type")));
					}
				}
				return out;
			}
		});
		s.register("address_list", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				int userId = userId(s, req);
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject address : s.table("addresses")) {
					if (address.optInt("user_id") == userId) {
						rows.add(addressItem(s, address));
					}
				}
				return req.page(rows, 100);
			}
		});
		s.register("address_del", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				final int userId = userId(s, req);
				final JSONObject address = address(s, userId, req.need("address_id"));
				delete(s, "addresses", new ShopServer.Filter() {
					@Override
					public boolean matches(JSONObject row) {
						return row.optInt("address_id") == address.optInt("address_id");
					}
				});
				// The first address left becomes the default when the default went.
				if (address.optInt("is_default") == 1) {
					for (JSONObject row : s.table("addresses")) {
						if (row.optInt("user_id") == userId) {
							AccountFuns.put(row, "is_default", 1);
							break;
						}
					}
				}
				return AccountFuns.json("address_id", address.optInt("address_id"));
			}
		});
		s.register("address_edit", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				int userId = userId(s, req);
				JSONObject address = AccountFuns.has(req, "address_id") ? address(s, userId, req.str("address_id"))
						: null;
				String consignee = req.need("consignee").trim();
				String street = req.need("address").trim();
				String mobile = req.need("mobile").trim();
				int province = region(s, req.str("province"), 1, -1);
				int city = region(s, req.str("city"), 2, province);
				int district = region(s, req.str("district"), 3, city);
				// The ID card photos are base64 pictures; each becomes a data: URL. One left out keeps
				// the photo the address had.
				String photo1 = AccountFuns.has(req, "id_card_photo1") ? AccountFuns.dataUrl(req.str("id_card_photo1"))
						: null;
				String photo2 = AccountFuns.has(req, "id_card_photo2") ? AccountFuns.dataUrl(req.str("id_card_photo2"))
						: null;
				boolean added = address == null;
				if (added) {
					boolean first = true;
					for (JSONObject row : s.table("addresses")) {
						first &= row.optInt("user_id") != userId;
					}
					address = CatalogFuns.json("user_id", userId, "is_default", first ? 1 : 0);
				}
				AccountFuns.put(address, "consignee", consignee);
				AccountFuns.put(address, "country", req.num("country", 1));
				AccountFuns.put(address, "province", province);
				AccountFuns.put(address, "city", city);
				AccountFuns.put(address, "district", district);
				AccountFuns.put(address, "address", street);
				AccountFuns.put(address, "mobile", mobile);
				for (String key : new String[] { "id_card", "zipcode" }) {
					if (req.str(key) != null) {
						AccountFuns.put(address, key, req.str(key).trim());
					}
				}
				if (photo1 != null) {
					AccountFuns.put(address, "id_card_photo1", photo1);
				}
				if (photo2 != null) {
					AccountFuns.put(address, "id_card_photo2", photo2);
				}
				if (added) {
					try {
						s.insert("addresses", "address_id", address);
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
				}
				return addressItem(s, address);
			}
		});

		// ---- coupons ----
		s.register("favourable", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				int userId = userId(s, req);
				String wanted = state(req.str("state"));
				long now = System.currentTimeMillis() / 1000;
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject coupon : s.table("coupons")) {
					if (coupon.optInt("user_id") != userId) {
						continue;
					}
					String state = coupon.optLong("used_time") > 0 ? "used"
							: coupon.optLong("end_time") < now ? "expired" : "unused";
					if (wanted == null || wanted.equals(state)) {
						rows.add(couponItem(s, coupon));
					}
				}
				return req.page(rows, 100);
			}
		});

		// ---- collections ----
		s.register("collection_add", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				int userId = userId(s, req);
				JSONObject goods = goods(s, req.need("goods_id"));
				for (JSONObject row : s.table("collections")) {
					if (row.optInt("user_id") == userId && row.optInt("goods_id") == goods.optInt("goods_id")) {
						throw new ShopServer.Failure(2, "该商品已经在收藏夹中");
					}
				}
				JSONObject row = CatalogFuns.json("user_id", userId, "goods_id", goods.optInt("goods_id"),
						"add_time", System.currentTimeMillis() / 1000, "is_attention", 0);
				try {
					s.insert("collections", "rec_id", row);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				return new JSONArray().put(AccountFuns.json("rec_id", row.optInt("rec_id")));
			}
		});
		s.register("collection_list", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				int userId = userId(s, req);
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject row : s.table("collections")) {
					JSONObject goods = s.find("goods", "goods_id", row.optInt("goods_id"));
					if (row.optInt("user_id") == userId && goods != null) {
						rows.add(row);
					}
				}
				// Newest first.
				Collections.sort(rows, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return b.optInt("rec_id") - a.optInt("rec_id");
					}
				});
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (JSONObject row : rows) {
					items.add(collectionItem(s, row));
				}
				return req.page(items, 100);
			}
		});
		s.register("collection_del", new ShopServer.Fun() {
			@Override
			public Object call(ShopServer.Req req) throws ShopServer.Failure {
				final int userId = userId(s, req);
				final String goodsId = req.need("goods_id").trim();
				int removed = delete(s, "collections", new ShopServer.Filter() {
					@Override
					public boolean matches(JSONObject row) {
						return row.optInt("user_id") == userId && goodsId.equals(row.optString("goods_id"));
					}
				});
				if (removed == 0) {
					throw new ShopServer.Failure(2, "该商品不在收藏夹中");
				}
				return AccountFuns.json("goods_id", goodsId);
			}
		});
	}

	// ---- rows ----

	static int userId(ShopServer s, ShopServer.Req req) throws ShopServer.Failure {
		return AccountFuns.user(s, req).optInt("user_id");
	}

	static JSONObject goods(ShopServer s, String goodsId) throws ShopServer.Failure {
		JSONObject goods = goodsId == null ? null : s.find("goods", "goods_id", goodsId.trim());
		if (goods == null) {
			throw new ShopServer.Failure(2, "商品不存在");
		}
		return goods;
	}

	static int number(ShopServer.Req req) throws ShopServer.Failure {
		int number = req.num("number", 1);
		if (number < 1) {
			throw new ShopServer.Failure(2, "数量错误");
		}
		return number;
	}

	static boolean isGlobal(JSONObject buy) {
		String kind = buy.optString("kind");
		return "tehui".equals(kind) || "qiangguang".equals(kind) || "zy".equals(kind);
	}

	/** A user's cart lines, oldest first. */
	static List<JSONObject> cart(ShopServer s, int userId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : s.table("carts")) {
			if (row.optInt("user_id") == userId) {
				rows.add(row);
			}
		}
		return rows;
	}

	static JSONObject cartRow(ShopServer s, int userId, String recId) throws ShopServer.Failure {
		for (JSONObject row : cart(s, userId)) {
			if (row.optString("rec_id").equals(recId.trim())) {
				return row;
			}
		}
		throw new ShopServer.Failure(2, "购物车中没有该商品");
	}

	/**
	 * The spec "颜色,尺码" (either may be "null") as the line's goods_attr; a choice the goods' category
	 * does not offer is refused.
	 */
	static String attr(ShopServer s, JSONObject goods, String spec) throws ShopServer.Failure {
		if (spec == null) {
			return "";
		}
		String[] parts = spec.split(",", -1);
		JSONObject cat = s.find("categories", "id", goods.optInt("cat_id"));
		String[] names = { "颜色", "尺码" };
		String[] lists = { "colors", "sizes" };
		StringBuilder attr = new StringBuilder();
		for (int i = 0; i < parts.length && i < 2; i++) {
			String part = parts[i].trim();
			if (part.length() == 0 || "null".equals(part)) {
				continue;
			}
			JSONArray choices = cat == null ? null : cat.optJSONArray(lists[i]);
			boolean known = false;
			for (int j = 0; choices != null && j < choices.length(); j++) {
				known |= part.equals(choices.optString(j));
			}
			if (!known) {
				throw new ShopServer.Failure(2, "该商品没有" + names[i] + " " + part);
			}
			attr.append(attr.length() > 0 ? " " : "").append(names[i]).append(":").append(part);
		}
		return attr.toString();
	}

	/** Adds to the user's cart (to the same line when the goods, sale and spec are the same). */
	static JSONObject addLine(ShopServer s, int userId, JSONObject goods, int recType, int groupBuyId,
			String attr, int number, int restrict) throws ShopServer.Failure {
		JSONObject line = null;
		for (JSONObject row : cart(s, userId)) {
			if (row.optInt("goods_id") == goods.optInt("goods_id") && row.optInt("g_id") == groupBuyId
					&& row.optInt("rec_type") == recType && row.optString("goods_attr").equals(attr)) {
				line = row;
			}
		}
		int total = number + (line == null ? 0 : line.optInt("goods_number"));
		if (restrict > 0 && total > restrict) {
			throw new ShopServer.Failure(2, "每人限购" + restrict + "件");
		}
		if (total > goods.optInt("goods_number")) {
			throw new ShopServer.Failure(2, "库存不足");
		}
		if (line == null) {
			line = CatalogFuns.json("user_id", userId, "goods_id", goods.optInt("goods_id"), "goods_number", total,
					"goods_attr", attr, "rec_type", recType, "g_id", groupBuyId);
			try {
				s.insert("carts", "rec_id", line);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		} else {
			AccountFuns.put(line, "goods_number", total);
		}
		return CatalogFuns.json("rec_id", line.optInt("rec_id"), "goods_number", total,
				"cart_num", cart(s, userId).size());
	}

	static void checkStock(ShopServer s, JSONObject line, int number) throws ShopServer.Failure {
		JSONObject goods = s.find("goods", "goods_id", line.optInt("goods_id"));
		if (goods == null) {
			throw new ShopServer.Failure(2, "商品不存在");
		}
		if (number > goods.optInt("goods_number")) {
			throw new ShopServer.Failure(2, goods.optString("goods_name") + " 库存不足");
		}
		JSONObject buy = line.optInt("g_id") == 0 ? null : s.find("group_buys", "group_buy_id", line.optInt("g_id"));
		if (buy != null && buy.optInt("restrict_amount") > 0 && number > buy.optInt("restrict_amount")) {
			throw new ShopServer.Failure(2, "每人限购" + buy.optInt("restrict_amount") + "件");
		}
	}

	/** Where a goods ships from: the delivery place of its section. */
	static int deliveryId(ShopServer s, JSONObject goods) {
		if (goods.has("delivery_id")) {
			return goods.optInt("delivery_id");
		}
		for (JSONObject place : s.table("deliveries")) {
			JSONArray sections = place.optJSONArray("sections");
			for (int i = 0; sections != null && i < sections.length(); i++) {
				if (sections.optString(i).equals(goods.optString("section"))) {
					return place.optInt("delivery_id");
				}
			}
		}
		return 1;
	}

	static String goodsImage(ShopServer s, int goodsId) {
		JSONObject goods = s.find("goods", "goods_id", goodsId);
		return goods == null ? "" : goods.optString("goods_img");
	}

	static String goodsSn(JSONObject goods) {
		return goods.has("goods_sn") ? goods.optString("goods_sn")
				: String.format(Locale.ROOT, "ASW%06d", goods.optInt("goods_id"));
	}

	static JSONObject address(ShopServer s, int userId, String addressId) throws ShopServer.Failure {
		JSONObject address = s.find("addresses", "address_id", addressId.trim());
		if (address == null || address.optInt("user_id") != userId) {
			throw new ShopServer.Failure(2, "收货地址不存在");
		}
		return address;
	}

	/** A region id of the type under the parent (-1: any); a Failure for any other. */
	static int region(ShopServer s, String id, int type, int parent) throws ShopServer.Failure {
		JSONObject region = id == null ? null : s.find("regions", "region_id", id.trim());
		if (region == null || region.optInt("region_type") != type
				|| parent != -1 && region.optInt("parent_id") != parent) {
			throw new ShopServer.Failure(2, "请选择正确的" + new String[] { "", "省份", "城市", "地区" }[type]);
		}
		return region.optInt("region_id");
	}

	static String regionName(ShopServer s, int id) {
		JSONObject region = s.find("regions", "region_id", id);
		return region == null ? "" : region.optString("region_name");
	}

	static String regionText(ShopServer s, JSONObject row) {
		return regionName(s, row.optInt("province")) + regionName(s, row.optInt("city"))
				+ regionName(s, row.optInt("district"));
	}

	static List<JSONObject> orders(ShopServer s, int userId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject order : s.table("orders")) {
			if (order.optInt("user_id") == userId) {
				rows.add(order);
			}
		}
		// Newest first.
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int byTime = Long.compare(b.optLong("add_time"), a.optLong("add_time"));
				return byTime != 0 ? byTime : b.optInt("order_id") - a.optInt("order_id");
			}
		});
		return rows;
	}

	static JSONObject order(ShopServer s, int userId, String field, String value) throws ShopServer.Failure {
		for (JSONObject order : orders(s, userId)) {
			if (order.optString(field).equals(value.trim())) {
				return order;
			}
		}
		throw new ShopServer.Failure(2, "订单不存在");
	}

	/** Whether an order belongs in one of the four order lists. */
	static boolean inList(JSONObject order, String type) throws ShopServer.Failure {
		int status = order.optInt("order_status");
		int pay = order.optInt("pay_status");
		int shipping = order.optInt("shipping_status");
		boolean live = status == 0 || status == 1;
		if ("no_payment".equals(type)) {
			return live && pay == 0;
		} else if ("ready_delivery".equals(type)) {
			return live && pay == 2 && shipping == 0;
		} else if ("ready_recive".equals(type)) {
			return live && pay == 2 && shipping == 1;
		} else if ("already_recive".equals(type)) {
			return live && shipping == 2;
		}
		throw new ShopServer.Failure(2, "未知的订单类型 " + type);
	}

	static String formatTime(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(seconds * 1000));
	}

	static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	// ---- answers ----

	/** A cart line with its goods, as JsonToModel.getCartListModel reads it. */
	static JSONObject cartLine(ShopServer s, JSONObject line) {
		JSONObject goods = s.find("goods", "goods_id", line.optInt("goods_id"));
		if (goods == null) {
			goods = CatalogFuns.json("goods_id", line.optInt("goods_id"), "goods_name", "", "goods_img", "");
		}
		JSONObject buy = line.optInt("g_id") == 0 ? null : s.find("group_buys", "group_buy_id", line.optInt("g_id"));
		double price = buy != null ? buy.optDouble("price") : goods.optDouble("shop_price", 0);
		int number = line.optInt("goods_number");
		JSONObject item = CatalogFuns.json("rec_id", String.valueOf(line.optInt("rec_id")),
				"user_id", String.valueOf(line.optInt("user_id")), "goods_id", String.valueOf(goods.optInt("goods_id")),
				"goods_name", goods.optString("goods_name"), "goods_sn", goodsSn(goods),
				"activities_id", String.valueOf(line.optInt("g_id")), "goods_number", String.valueOf(number),
				"market_price", CatalogFuns.money(goods.optDouble("market_price", 0)),
				"goods_price", CatalogFuns.money(price), "subtotal", CatalogFuns.money(price * number),
				"goods_attr", line.optString("goods_attr"), "is_real", "1",
				"g_id", String.valueOf(line.optInt("g_id")), "rec_type", line.optInt("rec_type"),
				"delivery_id", deliveryId(s, goods));
		CatalogFuns.images(item, goods);
		return item;
	}

	/** An order as the order lists read it. */
	static JSONObject orderItem(ShopServer s, JSONObject order) {
		JSONArray goodsList = new JSONArray();
		JSONArray lines = order.optJSONArray("goods_list");
		for (int i = 0; lines != null && i < lines.length(); i++) {
			JSONObject line = lines.optJSONObject(i);
			JSONObject item = CatalogFuns.json("goods_id", line.optInt("goods_id"),
					"goods_name", line.optString("goods_name"), "goods_sn", line.optString("goods_sn"),
					"market_price", line.optDouble("market_price", 0), "goods_price", line.optDouble("goods_price", 0),
					"goods_number", line.optInt("goods_number"), "goods_attr", line.optString("goods_attr"),
					"subtotal", round(line.optDouble("goods_price", 0) * line.optInt("goods_number")));
			String img = line.optString("goods_img");
			AccountFuns.put(item, "goods_img", img);
			AccountFuns.put(item, "goods_thumb", img.replace(".png", "_thumb.png"));
			AccountFuns.put(item, "app_goods_img", img);
			goodsList.put(item);
		}
		return CatalogFuns.json("order_id", order.optInt("order_id"), "order_sn", order.optString("order_sn"),
				"add_time", order.optLong("add_time"), "order_status", String.valueOf(order.optInt("order_status")),
				"pay_status", String.valueOf(order.optInt("pay_status")),
				"shipping_status", String.valueOf(order.optInt("shipping_status")),
				"total_price", order.optDouble("order_amount", 0),
				"order_amount", CatalogFuns.money(order.optDouble("order_amount", 0)), "goods_list", goodsList);
	}

	/** An address as SearchAddressActivity reads it: the region fields are names. */
	static JSONObject addressItem(ShopServer s, JSONObject address) {
		JSONObject item = CatalogFuns.json("address_id", address.optInt("address_id"),
				"user_id", address.optInt("user_id"), "consignee", address.optString("consignee"),
				"country", regionName(s, address.optInt("country", 1)),
				"province", regionName(s, address.optInt("province")), "city", regionName(s, address.optInt("city")),
				"district", regionName(s, address.optInt("district")),
				"default", String.valueOf(address.optInt("is_default")));
		for (String key : new String[] { "address", "id_card", "id_card_photo", "zipcode", "tel", "mobile",
				"sign_building", "best_time", "id_card_photo1", "id_card_photo2" }) {
			AccountFuns.put(item, key, address.optString(key));
		}
		return item;
	}

	/** The state a coupon tab asks for: unused, used or expired (null: all). */
	static String state(String state) throws ShopServer.Failure {
		if (state == null || "unused".equals(state) || "used".equals(state) || "expired".equals(state)) {
			return state;
		}
		throw new ShopServer.Failure(2, "未知的优惠券状态 " + state);
	}

	static JSONObject couponItem(ShopServer s, JSONObject coupon) {
		JSONArray brands = new JSONArray();
		JSONArray ids = coupon.optJSONArray("brand_ids");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject brand = s.find("brands", "brand_id", ids.optInt(i));
			if (brand != null) {
				brands.put(CatalogFuns.json("brand_id", ids.optInt(i), "brand_name", brand.optString("brand_name")));
			}
		}
		JSONArray cats = new JSONArray();
		ids = coupon.optJSONArray("cat_ids");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject cat = s.find("categories", "id", ids.optInt(i));
			if (cat != null) {
				cats.put(CatalogFuns.json("cat_id", ids.optInt(i), "cat_name", cat.optString("name")));
			}
		}
		return CatalogFuns.json("id", coupon.optInt("coupon_id"), "name", coupon.optString("name"),
				"type", coupon.optInt("type"), "outmoney", coupon.optDouble("outmoney", 0),
				"money", coupon.optDouble("money", 0), "begin_time", coupon.optLong("begin_time"),
				"end_time", coupon.optLong("end_time"), "brand_list", brands, "category_list", cats);
	}

	/** A collection row with its goods, as MyCollectionActivity reads it. */
	static JSONObject collectionItem(ShopServer s, JSONObject row) {
		JSONObject goods = s.find("goods", "goods_id", row.optInt("goods_id"));
		// A goods on sale: its first running sale, which the row's add-to-cart and tap use.
		JSONObject buy = null;
		for (JSONObject candidate : s.table("group_buys")) {
			if (buy == null && candidate.optInt("goods_id") == goods.optInt("goods_id") && CatalogFuns.active(candidate)) {
				buy = candidate;
			}
		}
		double shop = goods.optDouble("shop_price", 0);
		double promote = buy == null ? 0 : buy.optDouble("price", 0);
		JSONObject item = CatalogFuns.json("rec_id", row.optInt("rec_id"), "is_attention", row.optInt("is_attention"),
				"goods_id", goods.optInt("goods_id"), "goods_name", goods.optString("goods_name"),
				"market_price", goods.optDouble("market_price", 0), "shop_price", shop, "promote_price", promote,
				"goods_number", goods.optInt("goods_number"), "refer_prices", buy == null ? shop : promote,
				"rec_type", buy == null ? 0 : isGlobal(buy) ? 2 : 1,
				"g_id", String.valueOf(buy == null ? 0 : buy.optInt("group_buy_id")), "add_time", row.optLong("add_time"));
		CatalogFuns.images(item, goods);
		return item;
	}

	static int delete(ShopServer s, String table, ShopServer.Filter filter) {
		try {
			return s.delete(table, filter);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
