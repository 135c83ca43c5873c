/*
 * Converts server JSON responses into the app's bean objects, with each static method reading the
 * payload under the "val" key. The list methods expect "val" to be an array of objects and build
 * one model per element, in order; an empty array gives an empty list. Fields are read with
 * optString and optInt, so a missing key becomes an empty string or 0 instead of an exception. A
 * missing or non-array "val" makes the loop throw NullPointerException, and a non-object element
 * throws ClassCastException. getDetailModel also groups a product's colour and size options into a
 * PropertyChildrenModel.
 */
package com.pelreren.aishangmei.beans;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonToModel {
	/**
	 * 用户登录 获取用户id
	 */
	public static void setUserId(JSONObject data) {
		// Writes the id into the shared User instance rather than returning it. A missing "val"
		// object throws NullPointerException, while a missing user_id stores an empty string.
		String uid = data.optJSONObject("val").optString("user_id");
		User.getInstance().setId(uid);
	}

	/**
	 * 获取名品汇详情广告位
	 */
	public static List<FamousADModel> getFamousAD(JSONObject data) {
		List<FamousADModel> adList = new ArrayList<FamousADModel>();
		JSONArray jsonVal = data.optJSONArray("val");
		for (int i = 0; i < jsonVal.length(); i++) {
			JSONObject jsonAd = (JSONObject) jsonVal.opt(i);
			FamousADModel model = new FamousADModel();
			model.setId(jsonAd.optInt("id"));
			model.setImg(jsonAd.optString("img"));
			model.setBrand_img(jsonAd.optString("brand_img"));
			model.setTitle(jsonAd.optString("title"));
			model.setBegin_time(jsonAd.optString("begin_time"));
			model.setEnd_time(jsonAd.optString("end_time"));
			model.setCtime(jsonAd.optString("ctime"));
			model.setAppimg(jsonAd.optString("appimg"));
			model.setMax_discount_1(jsonAd.optString("max_discount_1"));
			model.setMax_discount(jsonAd.optString("max_discount"));
			model.setMin_discount_1(jsonAd.optString("min_discount_1"));
			model.setMin_discount(jsonAd.optString("min_discount"));
			adList.add(model);
		}
		return adList;
	}

	/**
	 * 首页广告
	 */
	public static List<ADclass> getAD(JSONObject data) {
		// Home page ads keep only five fields from each element; any other keys in the element are
		// ignored.
		List<ADclass> adList = new ArrayList<ADclass>();
		JSONArray jsonVal = data.optJSONArray("val");
		for (int i = 0; i < jsonVal.length(); i++) {
			JSONObject jsonAd = (JSONObject) jsonVal.opt(i);
			ADclass model = new ADclass();
			model.setAd_code(jsonAd.optString("ad_code"));
			model.setAd_link(jsonAd.optString("ad_link"));
			model.setAd_name(jsonAd.optString("ad_name"));
			model.setEnd_time(jsonAd.optString("end_time"));
			model.setStart_time(jsonAd.optString("start_time"));
			adList.add(model);
		}
		return adList;
	}

	/**
	 * 获取名品汇列表商品
	 */
	public static List<FamousProductItemModel> getFamousList(JSONObject data) {
		List<FamousProductItemModel> list = new ArrayList<FamousProductItemModel>();
		JSONArray jsonArr = data.optJSONArray("val");
		for (int i = 0; i < jsonArr.length(); i++) {
			FamousProductItemModel model = new FamousProductItemModel();
			JSONObject obj = (JSONObject) jsonArr.opt(i);
			model.setGoods_id(obj.optString("goods_id"));
			model.setGoods_name(obj.optString("goods_name"));
			model.setGoods_thumb(obj.optString("goods_thumb"));
			model.setMarket_price(obj.optString("market_price"));
			model.setShop_price(obj.optString("shop_price"));
			model.setOriginal_img(obj.optString("original_img"));
			model.setApp_goods_img(obj.optString("app_goods_img"));
			list.add(model);
		}
		return list;
	}

	/**
	 * 获取购物车列表
	 */
	public static List<CartItemModel> getCartListModel(JSONObject data) {
		List<CartItemModel> list = new ArrayList<CartItemModel>();
		JSONArray val = data.optJSONArray("val");
		for (int i = 0; i < val.length(); i++) {
			CartItemModel model = new CartItemModel();
			JSONObject obj = (JSONObject) val.opt(i);
			model.setGoods_id(obj.optString("goods_id"));
			model.setGoods_name(obj.optString("goods_name"));
			model.setRec_id(obj.optString("rec_id"));
			model.setUser_id(obj.optString("user_id"));
			model.setActivities_id(obj.optString("activities_id"));
			model.setGoods_number(obj.optString("goods_number"));
			model.setMarket_price(obj.optString("market_price"));
			model.setGoods_price(obj.optString("goods_price"));
			model.setGoods_attr(obj.optString("goods_attr"));
			model.setIs_real(obj.optString("is_real"));
			model.setG_id(obj.optString("g_id"));
			model.setGoods_thumb(obj.optString("goods_thumb"));
			model.setGoods_img(obj.optString("goods_img"));
			model.setOriginal_img(obj.optString("original_img"));
			model.setApp_goods_img(obj.optString("app_goods_img"));
			// rec_type and delivery_id are read as ints, so a missing or non-numeric value becomes
			// 0.
			model.setRec_type(obj.optInt("rec_type"));
			model.setDelivery_id(obj.optInt("delivery_id"));
			list.add(model);
			Log.e("getCartListModel", model.toString());
		}
		return list;
	}

	/**
	 * 获取商品详情
	 */
	public static FamousDetailModel getDetailModel(JSONObject data) {
		FamousDetailModel model = new FamousDetailModel();
		// Here "val" is a single object, not an array; if it is absent, the first optString call
		// throws NullPointerException.
		JSONObject obj = data.optJSONObject("val");
		model.setGoods_id(obj.optString("goods_id"));
		model.setCat_id(obj.optString("cat_id"));
		model.setGoods_name(obj.optString("goods_name"));
		model.setBrand_id(obj.optString("brand_id"));
		model.setGoods_number(obj.optString("goods_number"));
		model.setSalesnum(obj.optString("salesnum"));
		model.setGoods_weight(obj.optString("goods_weight"));
		model.setMarket_price(obj.optString("market_price"));
		model.setShop_price(obj.optString("shop_price"));
		model.setGoods_desc(obj.optString("goods_desc"));
		model.setGoods_thumb(obj.optString("goods_thumb"));
		model.setGoods_img(obj.optString("goods_img"));
		model.setOriginal_img(obj.optString("original_img"));
		model.setGoods_effect(obj.optString("goods_effect"));
		model.setGoods_policy(obj.optString("goods_policy"));
		model.setGoods_packag(obj.optString("goods_packag"));
		model.setGoods_applies(obj.optString("goods_applies"));
		model.setGoods_spec(obj.optString("goods_spec"));
		model.setGoods_quality(obj.optString("goods_quality"));
		model.setGoods_country(obj.optString("goods_country"));
		model.setGoods_special(obj.optString("goods_special"));
		model.setGoods_tips(obj.optString("goods_tips"));
		model.setAvg(obj.optString("avg"));
		model.setScores(obj.optString("scores"));
		model.setComment_num(obj.optString("comment_num"));
		model.setDiscount(obj.optString("discount"));
		model.setEnd_time(obj.optString("end_time"));
		model.setApp_goods_img(obj.optString("app_goods_img"));
		model.setGoods_desc_app(obj.optString("goods_desc_app"));
		// 属性封装
		JSONArray propertiesArr = obj.optJSONArray("properties");
		// Created before the loop so that colours and sizes found in any property entry collect
		// into the same object.
		PropertyChildrenModel pChildrenModel = new PropertyChildrenModel();
		// The null check lets a product without a "properties" array skip the loop; entries whose
		// name matches neither label are ignored.
		for (int i = 0; propertiesArr != null && i < propertiesArr.length(); i++) {
			JSONObject pObj = (JSONObject) propertiesArr.opt(i);
			String nameString = pObj.optString("name");
			// optString never returns null, so equals is safe here. A property labelled "颜色" fills
			// the colour list, and if two entries carry this label, the later list replaces the
			// earlier one.
			if (nameString.equals("颜色")) {
				List<ColorModel> colorList = new ArrayList<ColorModel>();
				// Each matched property must carry a "child" array; otherwise the loop below
				// throws NullPointerException.
				JSONArray cArr = pObj.optJSONArray("child");
				for (int j = 0; j < cArr.length(); j++) {
					ColorModel cModel = new ColorModel();
					JSONObject cObj = (JSONObject) cArr.opt(j);
					cModel.setId(cObj.optString("id"));
					cModel.setName(cObj.optString("name"));
					colorList.add(cModel);
				}
				pChildrenModel.setColorList(colorList);
			}
			// An entry labelled "尺码" fills the size list, again requiring a "child" array.
			if (nameString.equals("尺码")) {
				List<SizeModel> sizeList = new ArrayList<SizeModel>();
				JSONArray sizeArr = pObj.optJSONArray("child");
				Log.e("sList", sizeArr.toString());
				for (int j = 0; j < sizeArr.length(); j++) {
					SizeModel sModel = new SizeModel();
					JSONObject cObj = (JSONObject) sizeArr.opt(j);
					// Size ids are read with optInt, unlike colour ids, which stay strings; a
					// non-numeric id becomes 0.
					sModel.setId(cObj.optInt("id"));
					sModel.setName(cObj.optString("name"));
					sizeList.add(sModel);
				}
				pChildrenModel.setSizeList(sizeList);
			}
		}
		// set after the loop, so a product without options still has its (empty) properties
		model.setProperties(pChildrenModel);

		return model;
	}

}
