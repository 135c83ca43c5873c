package com.pelreren.aishangmei.beans;

/** One goods of the overseas "sold out" list; goods_price is the shop price, refer_prices the price abroad. */
public class Robbed extends MyUniqoGoods {
}
