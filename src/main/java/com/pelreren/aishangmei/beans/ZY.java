package com.pelreren.aishangmei.beans;

/** One goods of the overseas "direct mail" list; goods_price is the shop price, refer_prices the price abroad. */
public class ZY extends MyUniqoGoods {
}
