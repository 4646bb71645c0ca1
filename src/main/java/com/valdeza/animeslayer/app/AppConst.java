/*
 * String constants for the server endpoints, most in a primary form and a _sec backup form.
 * Several are built from a base plus a script name, and Java folds these into compile-time
 * constants. Those ending in "id=" or "url=" expect the caller to append a value. Requests sent
 * through ApiClient or App's Volley queue still pass through App.url.
 */
package com.valdeza.animeslayer.app;

public class AppConst {

	/**
	 * Ends in a slash, which Retrofit requires of a base URL, so relative paths such as
	 * "NewGet.php" resolve under newSystem/.
	 */
	public static final String MAIN_SERVER = "https://main-server.example/Data/newSystem/";
	public static final String MAIN_SERVER2 = "https://main-server.example/Data/";
	/**
	 * Both backup bases are the same string, so every _sec endpoint shares one directory.
	 */
	public static final String MAIN_SERVER_sec = "https://backup-server.example/app/";
	public static final String MAIN_SERVER2_sec = "https://backup-server.example/app/";
	/**
	 * The full address of the script that ApiInterface calls with the fu parameter, for callers
	 * that do not use Retrofit.
	 */
	public static final String MAIN_SERVER3 = MAIN_SERVER + "NewGet.php";
	public static final String MAIN_SERVER3_sec = MAIN_SERVER_sec + "NewGet.php";

	public static final String rec = "http://203.0.113.20/LoginApi/Comment/rec.php";
	public static final String faq = "http://help-site.example/";

	/**
	 * The id is appended directly to the query, so a value containing characters such as & or #
	 * must be percent-encoded first.
	 */
	public static final String getmuilt = MAIN_SERVER2+"getBYmultiID.php?id=";
	public static final String GL    = "http://203.0.113.10/android/glche.php?id=";

	public static final String getmuilt_sec = MAIN_SERVER2_sec+"getBYmultiID.php?id=";

	public static final String GetById = MAIN_SERVER+"EpsApiapi7.php?id=";
	public static final String GetById_sec = MAIN_SERVER+"EpsApiapi7.php?id=";
	public static final String upimg = "http://203.0.113.40/upimg/upimg.php";
	public static final String comment = "http://203.0.113.20/LoginApi/Commentv2/index.php";

	/**
	 * Uses GetNews.php under MAIN_SERVER2, a different script from the GetNews_LM.php that
	 * ApiInterface calls.
	 */
	public static final String news = MAIN_SERVER2 + "GetNews.php";
	public static final String updatechecktext_sec = MAIN_SERVER_sec + "v.php";
	public static final String updatechecktext = "https://main-server.example/Data/others/android/v.php";
	public static final String updateDirectUrl = "https://main-server.example/Data/others/android/Update.php";
	public static final String updateDirectUrl_sec = MAIN_SERVER_sec + "Update.php";
	public static final String note = "https://main-server.example/Data/others/android/noteA.php";
	public static final String note_sec = MAIN_SERVER_sec + "noteA.php";
	public static final String WhatNew = "https://main-server.example/Data/others/android/wnew.php";
	public static final String WhatNew_sec = MAIN_SERVER_sec + "wnew.php";
	public static final String mint = "https://main-server.example/Data/others/android/maintenance.php";
	public static final String mint_sec = MAIN_SERVER_sec + "maintenance.php";
	public static final String repEps = "https://main-server.example/api/lreport.php";

	public static  final String loginApi = "https://203.0.113.20/LoginApi/indexNew.php";
	public static  final String REGISTER_URL_fb = "http://203.0.113.20/fpn/Register.php";
	public static final String userImg = "http://icons.iconarchive.com/icons/double-j-design/origami-colored-pencil/256/blue-user-icon.png";
	public static final String notfction = "https://main-server.example/Data/notfction.php";
	public static final String SaveRestoreApi ="http://203.0.113.20/api/";
	/**
	 * The appended address becomes the url query value. Its own ? and & must be percent-encoded,
	 * or the server receives a truncated value.
	 */
	public static final String t ="http://203.0.113.30/api/t.php?url=";
	public static final String photos ="http://203.0.113.30/api/phn.php?url=";

	public static final String muLink ="https://main-server.example/Data/newSystem/getUrl49.php?id=";
	public static final String muLink_sec ="https://main-server.example/Data/newSystem/getUrl49.php?id=";

	public static final String related ="https://main-server.example/Data/Raleted/index.php?id=";
	public static final String related_sec ="https://backup-server.example/app/related.php?id=";

	/**
	 * Differs from App.TAG ("App"), which is the default tag on Volley requests.
	 */
	public static final String TAG = "AnimeSlayer";

	
}
