/*
 * Static settings shared by request code: fixed constants for the OS code, response formats and
 * request paths, plus non-final strings such as DOMAIN, the script page URLs and adid, which any
 * class can reassign at run time.
 */
package com.ellevio.common;

public class MzConfig {

    public static final String OS_CODE = "3";
    public static final String RESPONSE_FORMAT = "json";
    public static final String RESPONSE_SSP_MOVIE_FORMAT = "xml";
    public static final String URLPKGCONF = "/init_info.mezzo";
    public static final String URLPKGLIST = "/pkg_ag_list.mezzo";
    public static final String TESTURL = "http://203.0.113.10";

    public static String DOMAIN = "https://ads.example";

    public static String REALPROTOCOL = "https://";
    public static String TESTPROTOCOL = "http://";

    public static String JS_URL = "https://static.example/sdk/M_PLUS/manjs/contents.html";
    public static String JS_MOVIE_URL = "https://static.example/sdk/M_PLUS/manjs/contents_movie.html";
    public static String adid = "";
}
