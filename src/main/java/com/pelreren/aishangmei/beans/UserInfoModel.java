package com.pelreren.aishangmei.beans;

/** The logged-in user's profile, as User keeps it. */
public class UserInfoModel {
}
