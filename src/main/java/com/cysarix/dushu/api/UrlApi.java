package com.cysarix.dushu.api;

import com.evletor.library.api.NovateUtils;

/**
 * Base address of the server's web pages (agreement, about us, level description): the same
 * server as the JSON calls, NovateUtils.Url.
 */
public class UrlApi {

    public static String BasePath = NovateUtils.Url;
}
