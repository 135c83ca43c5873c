package com.pelreren.aishangmei.beans;

/** One "hot item" banner: its name, link target (goods id) and image url. */
public class BaoKuan extends MyAdv {
}
