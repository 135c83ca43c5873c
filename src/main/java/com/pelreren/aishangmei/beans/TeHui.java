package com.pelreren.aishangmei.beans;

/** One goods of the overseas "special offer" list; goods_price is the shop price, refer_prices the price abroad. */
public class TeHui extends MyUniqoGoods {
}
