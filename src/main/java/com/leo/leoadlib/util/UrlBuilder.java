/*
 * Fills a URL template's format placeholder with the ad unit id, then appends the map entries as
 * key=value query pairs joined by ampersands.
 */
package com.leo.leoadlib.util;

import java.util.Iterator;
import java.util.Map;

public class UrlBuilder {
    public static String buildUrl(String urlTemplate, Map<String, String> params, String adUnitId) {
        StringBuffer urlBuilder = new StringBuffer();
        if (null != urlTemplate) {
            urlBuilder.append(String.format(urlTemplate, adUnitId));
            if (params != null && !params.isEmpty()) {
                StringBuffer paramsBuffer = new StringBuffer(urlBuilder);
                paramsBuffer.append("&");
                Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    paramsBuffer.append(entry.getKey()+"="+entry.getValue());
                    paramsBuffer.append("&");
                }
                String urlTemp = paramsBuffer.toString();
                // Entries follow the map's iteration order; for template /ad?id=%s, id 42 and
                // params a=1 and b=2, the buffer reads /ad?id=42&a=1&b=2& and the trailing
                // ampersand is cut here.
                if (urlTemp.endsWith("&")) {
                    urlTemp = urlTemp.substring(0, urlTemp.length() - 1);
                    urlBuilder = new StringBuffer(urlTemp);
                }
            }
        }
        return urlBuilder.toString();
    }

}
