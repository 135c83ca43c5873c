/*
 * Builds the parameter map for each shop server call and passes it to NetworkHttp.request with
 * usingUrl. Most calls name the server function in the fun parameter and add their own fields.
 * Only login uses POST; every other request here uses GET. The caller's id travels unchanged into
 * the listener callbacks, so one listener can tell several requests apart. getBitmap skips the
 * parameter path and downloads an image directly.
 */
package com.pelreren.aishangmei.service;

public class NetworkApi {
	public static final String HTTPMETHOD_POST = "POST";
	public static final String HTTPMETHOD_GET = "GET";
	public static final String develop = "http://www.shop.example/mapi.php";
	public static final String usingUrl = "http://www.shop.example/mapi.php";
	
	/**
	 * The password goes into the map as given; NetworkHttp removes it only from the copy it writes
	 * to its debug log.
	 */
	public static void login(String account, String pwd, int id, NetworkListener listener) {
		NetworkParameters param = new NetworkParameters();
		param.add("fun", "user_login");
		param.add("username", account);
		param.add("password", pwd);
		NetworkHttp.request(usingUrl, param, NetworkApi.HTTPMETHOD_POST, listener, id);
	}
	
	public static void getAdvertisement(int id, int type,NetworkListener listener) {
		NetworkParameters param = new NetworkParameters();
		param.add("fun", "getad");
		param.add("type", type);
		NetworkHttp.request(usingUrl, param, NetworkApi.HTTPMETHOD_GET, listener, id);
	}
	
	/**
	 * Sends the caller's map as it is, by GET, so the caller must add the fun entry itself.
	 */
	public static void networkRequest(NetworkParameters param,int id, NetworkListener listener) {
		NetworkHttp.request(usingUrl, param, NetworkApi.HTTPMETHOD_GET, listener, id);
	}

	/**
	 * Downloads straight from the network without using the image caches; a null or empty img
	 * makes no request and gives no callback.
	 */
	public static void getBitmap(int id, String img, ImageLoaderListener listener) {
		NetworkHttp.getBitmapFromNetwork(id, img, listener);
	}
	public static void collect(String user_id, int goods_id,  NetworkListener listener, int id) {

		NetworkParameters param = new NetworkParameters();
		param.add("fun", "collection_add");
		param.add("user_id", user_id);
		param.add("goods_id", goods_id);
		
		NetworkHttp.request(usingUrl, param, NetworkApi.HTTPMETHOD_GET, listener, id);
	}
	
	public static void details(int fragmentID,String goods_id,NetworkListener listener, int id) {
		NetworkParameters param = new NetworkParameters();
		String funString = null;
		// Picks the server function and the key for the id by fragmentID. Values 0 and 2, and any
		// unlisted value, use group_buy with key id; 1, 3, 4 and 5 use their own info function
		// with key goods_id. For example, fragmentID 3 with goods_id "42" sends fun=muying_info
		// and goods_id=42.
		switch (fragmentID) {
		
		case 0 : {
			funString = "group_buy";
			param.add("id", goods_id);
		} break;
		
		case 1 : {
			funString = "minping_info";
			param.add("goods_id", goods_id);
		} break;
		
		case 2 : {
			funString = "group_buy";
			param.add("id", goods_id);
		} break;
		
		case 3 : {
			funString = "muying_info";
			param.add("goods_id", goods_id);
		} break;
			
		case 4 : {
			funString = "chengren_info";
			param.add("goods_id", goods_id);
		} break;	

		case 5 : {
			funString = "youji_info";
			param.add("goods_id", goods_id);
		} break;	
		default : {
			funString = "group_buy";
			param.add("id", goods_id);
		} break;
	}
		param.add("fun", funString);
		NetworkHttp.request(usingUrl, param, NetworkApi.HTTPMETHOD_GET, listener, id);
	}
	
	public static void getCollectList(int user_id, NetworkListener listener, int id) {
		NetworkParameters param = new NetworkParameters();
		param.add("fun", "collection_list");
		param.add("user_id", user_id);
		NetworkHttp.request(usingUrl, param, NetworkApi.HTTPMETHOD_GET, listener, id);
	}

	public static void getCommentList(int goods_id, NetworkListener listener, int id) {
		NetworkParameters param = new NetworkParameters();
		param.add("fun", "comment_lists");
		param.add("goods_id", goods_id);
		// The size is fixed at 100 for every call.
		param.add("size", 100);

		NetworkHttp.request(usingUrl, param, NetworkApi.HTTPMETHOD_GET, listener, id);
	}
	
	public static void addSaleCart(int goods_id, int user_id, NetworkListener listener, int id) {
		NetworkParameters param = new NetworkParameters();
		param.add("fun", "group_add");
		param.add("user_id", user_id);
		// The goods_id argument is sent under the key group_buy_id, and the quantity is always 1.
		param.add("group_buy_id", goods_id);
		param.add("number", 1);
		NetworkHttp.request(usingUrl, param, NetworkApi.HTTPMETHOD_GET, listener, id);
		
	}
	
	public static  void famousAddSaleCart(int user_id, int goods_id,
												int number,String spec,  NetworkListener listener, int id) {
		NetworkParameters param = new NetworkParameters();
		param.add("fun", "cart_add");
		param.add("user_id", user_id);
		param.add("goods_id", goods_id);
		param.add("number", number);
		// spec is sent only when it is non-null; an empty string is still sent.
		if (!(spec == null)) {
			param.add("spec", spec);
		}
		NetworkHttp.request(usingUrl, param, NetworkApi.HTTPMETHOD_GET, listener, id);
	}
	
	public static void getCartGoodsList(int user_id, NetworkListener listener, int id) {
		NetworkParameters param = new NetworkParameters();
		param.add("fun", "cart_list");
		param.add("user_id", user_id);
		NetworkHttp.request(usingUrl, param, NetworkApi.HTTPMETHOD_GET, listener, id);
	}
	
	public static void clearCartGoodsList(int user_id, NetworkListener listener, int id) {
		NetworkParameters param = new NetworkParameters();
		param.add("fun", "clear_cart");
		param.add("user_id", user_id);
		NetworkHttp.request(usingUrl, param, NetworkApi.HTTPMETHOD_GET, listener, id);
	}
	
	public static void delectCartGoodsItem(int user_id, int cart_id, NetworkListener listener, int id) {
		NetworkParameters param = new NetworkParameters();
		param.add("fun", "cart_del");
		param.add("user_id", user_id);
		// cart_id goes out under the server key rec_id.
		param.add("rec_id", cart_id);
		NetworkHttp.request(usingUrl, param, NetworkApi.HTTPMETHOD_GET, listener, id);
	}
	
	public static void getFamousCloths(int page, NetworkListener listener, int id) {
		NetworkParameters param = new NetworkParameters();
		param.add("fun", "cloths");
		param.add("page", page);
		NetworkHttp.request(usingUrl, param,NetworkApi.HTTPMETHOD_GET, listener, id);
	}

	public static void getServertime(NetworkListener listener, int id) {
		NetworkParameters param = new NetworkParameters();
		param.add("fun", "servertime");
		NetworkHttp.request(usingUrl, param,NetworkApi.HTTPMETHOD_GET, listener, id);
	}

	public static void refreshCartNum(String user_id, String rec_id, String goodcounts, NetworkListener listener, int id) {
		NetworkParameters param = new NetworkParameters();
		param.add("fun", "cart_update");
		param.add("user_id", user_id);
		param.add("rec_id", rec_id);
		// goodcounts is sent as goods_number, as the string the caller gave.
		param.add("goods_number", goodcounts);
		NetworkHttp.request(usingUrl, param, NetworkApi.HTTPMETHOD_GET, listener, id);
	}

}
