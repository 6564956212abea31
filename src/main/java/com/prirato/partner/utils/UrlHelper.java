package com.prirato.partner.utils;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlHelper {
    private String mUrl;
    private URL mURL;
    private String mProtocol;
    /**
     * Keys and values are stored decoded; LinkedHashMap keeps the original parameter order in
     * build output.
     */
    private Map<String, String> mQueries = new LinkedHashMap<>();
    private String ref;

    public UrlHelper(String oriUrl) {
        mUrl = oriUrl; //原始的url
        // Null or empty input leaves every parsed field unset, with the query map still empty.
        if (TextUtils.isEmpty(mUrl)) return;

        try {
            // A relative URL has a null scheme, so no swap happens below and new URL then fails,
            // leaving mURL null.
            mProtocol = URI.create(mUrl).getScheme();
        } catch (Exception e) {
            return;
        }

        // 非http/https的协议替换为http，以便java.net.URL解析
        String strProtocolHttp = !TextUtils.isEmpty(mProtocol)
                && (!"http".equals(mProtocol) && !"https".equals(mProtocol))
                ? mUrl.replaceFirst(mProtocol, "http") : mUrl;
        // java.net.URL rejects unknown protocols, which is why the swapped string is parsed;
        // mProtocol keeps the real scheme for build.
        try {
            mURL = new URL(strProtocolHttp);
            // Replaces the empty map initialised at the field, so parameters added before a failed
            // parse cannot exist.
            mQueries = getQueryMap(mURL.getQuery());
            ref = mURL.getRef();
        } catch (Exception e) {
        }
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getOriUrl() {
        return mUrl;
    }

    public String getAuthority() {
        if (mURL != null) {
            return mURL.getAuthority();
        }
        return "";
    }

    public String getHost() {
        if (mURL != null) {
            return mURL.getHost();
        }
        return "";
    }

    public String getPath() {
        if (mURL != null) {
            return mURL.getPath();
        }
        return "";
    }

    public String getQuery() {
        if (mURL != null) {
            return mURL.getQuery();
        }
        return "";
    }

    public String getFile() {
        if (mURL != null) {
            return mURL.getFile();
        }
        return "";
    }

    public String getRef() {
        if (mURL != null) {
            return mURL.getRef();
        }

        return "";
    }

    public String getProtocol() {
        return mProtocol;
    }

    public int getPort() {
        return (mURL != null) ? mURL.getPort() : -1;
    }

    public int getDefaultPort() {
        return (mURL != null) ? mURL.getDefaultPort() : -1;
    }


    /**
     * 追加参数，key已存在则忽略
     */
    public void addOrIgnoreQueries(Map<String, String> argQueries) {
        if (argQueries == null) {
            return;
        }

        Iterator<String> it = argQueries.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            addOrIgnoreQuery(key, argQueries.get(key));
        }
    }

    /**
     * 追加参数，key已存在则替换
     */
    public void addOrReplacequeries(Map<String, String> argQueries) {
        if (argQueries == null) {
            return;
        }

        Iterator<String> it = argQueries.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            addOrReplaceQuery(key, argQueries.get(key));
        }
    }

    /**
     * 追加参数，key已存在则忽略
     */
    public void addOrIgnoreQuery(String key, String value) {
        if (key == null) {
            return;
        }

        // Keeps any existing value, including the empty value from a bare "key" in the original
        // query.
        if (!mQueries.containsKey(key)) {
            mQueries.put(key, value);
        }
    }

    /**
     * 追加参数，key已存在则替换
     */
    public void addOrReplaceQuery(String key, String value) {
        if (key == null) {
            return;
        }

        mQueries.put(key, value);
    }

    public void removeQuery(String key) {
        if (mQueries.containsKey(key)) {
            mQueries.remove(key);
        }
    }

    /**
     * 通过key获取query中的参数值，返回的是已经urldecode过值
     */
    public String getQueryParameter(String key) {
        return mQueries.get(key);
    }

    /**
     * 判断Key是否存在
     */
    public boolean containsKey(String key) {
        return mQueries.containsKey(key);
    }

    public String build() {
        return generateNewUrl();
    }

    /**
     * 对url进行encode
     */
    private String urlEncode(String url) {
        if (url == null) return "";

        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        return url;
    }

    /**
     * 根据Url与现有的参数生成新的url
     */
    private String generateNewUrl() {
        if (mURL == null) {
            // Gives back the constructor input exactly, so build on an unparsed URL discards any
            // queries added since.
            return mUrl;
        }

        StringBuilder newUrl = new StringBuilder();
        newUrl.append(mProtocol + "://");

        if (mURL.getUserInfo() != null) { // userinfo
            newUrl.append(mURL.getUserInfo() + "@");
        }

        newUrl.append(mURL.getHost());

        int port = mURL.getPort();
        // getPort is -1 when the URL names no port, so the default port is never written
        // explicitly.
        if (port > 0) {
            newUrl.append(":").append(port);
        }

        // path
        newUrl.append(mURL.getPath());

        // queries
        String newQueries = generateEncodedqueries();
        if ((newQueries != null) && (newQueries.length() > 0)) {
            newUrl.append("?").append(newQueries);
        }

        // ref
        if (ref != null) {
            // Uses the field, so a fragment set through setRef replaces the parsed one in the
            // output.
            newUrl.append("#" + ref);
        }

        return newUrl.toString();
    }

    /**
     * urlcode编码queries,并以"key=value"格式拼接，再通过"&"连接起来
     */
    private String generateEncodedqueries() {
        StringBuilder newQueries = new StringBuilder();
        // Marks the first pair so "&" goes only between pairs. For {a="x y", b=null} the result is
        // "a=x+y&b=", because URLEncoder writes a space as "+" and urlEncode turns null into "".
        boolean bPre = true;
        Iterator<String> it = mQueries.keySet().iterator();
        while (it.hasNext()) {
            if (bPre) {
                bPre = false;
            } else {
                newQueries.append("&");
            }

            String key = it.next();
            newQueries.append(urlEncode(key) + "=" + urlEncode(mQueries.get(key)));
        }

        return newQueries.toString();
    }

    private Map<String, String> getQueryMap(String query) {
        Map<String, String> queryMap = new LinkedHashMap<>();
        if (query != null) {
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                // Limit 2 keeps later "=" characters in the value: "t=a=b" gives key t with value
                // "a=b".
                String[] keyValue = pair.split("=", 2);
                try {
                    if (keyValue.length == 2) {
                        queryMap.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                                URLDecoder.decode(keyValue[1], "UTF-8"));
                    } else if (keyValue.length == 1) {
                        // A bare key such as "flag" is stored with an empty value. A repeated key
                        // keeps its first position but takes the last value.
                        queryMap.put(URLDecoder.decode(keyValue[0], "UTF-8"), "");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return queryMap;
    }

    public Map<String, String> getQueryMap() {
        // Returns the live map, so changes made through it show up in later build output.
        return mQueries;
    }

    /**
     * 获取url的path
     */
    public static String getPath(String url) {
        UrlHelper helper = new UrlHelper(url);
        return helper.getPath();
    }

    /**
     * 将url追加queries后的url
     */
    public static String getFullUrl(String url, Map<String, String> argQueries) {
        UrlHelper helper = new UrlHelper(url);
        helper.addOrIgnoreQueries(argQueries);
        return helper.build();
    }

    public Bundle getQueriesBundle() {
        Bundle queryBundle = new Bundle();
        if (mQueries != null) {
            for (String key : mQueries.keySet()) {
                // Values go in already decoded, as stored in the map.
                queryBundle.putString(key, mQueries.get(key));
            }
        }
        return queryBundle;
    }
}
