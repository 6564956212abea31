/*
 * Tests UrlHelper's parsing of a custom-scheme URL, its query edits and rebuild, and the static
 * helpers that merge a query map into a URL and take a path from text that is not a URL.
 */
package com.prirato.partner.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UrlHelperTest {

    @Test
    public void parseEditAndRebuildACustomSchemeUrl() {
        // The sign value holds an = and flag has no value: a pair splits at its first =, and a
        // bare key reads as the empty string.
        UrlHelper url = new UrlHelper("yhapp://shop.example:8080/order/detail?id=7&name=%E5%BC%A0%E4%B8%89&sign=a=b&flag#top");
        assertEquals("yhapp", url.getProtocol());
        assertEquals("shop.example", url.getHost());
        assertEquals(8080, url.getPort());
        assertEquals("/order/detail", url.getPath());
        assertEquals("top", url.getRef());
        assertEquals("张三", url.getQueryParameter("name"));
        assertEquals("a=b", url.getQueryParameter("sign"));
        assertEquals("", url.getQueryParameter("flag"));

        // addOrIgnoreQuery leaves an existing key alone, so id stays 7 until addOrReplaceQuery
        // changes it.
        url.addOrIgnoreQuery("id", "9");
        assertEquals("7", url.getQueryParameter("id"));
        url.addOrReplaceQuery("id", "9");
        url.removeQuery("flag");
        url.addOrReplaceQuery("q", "a b&c");
        // The rebuild keeps parameter order, form-encodes values so a=b becomes a%3Db and a b&c
        // becomes a+b%26c, puts the new key last and keeps the fragment.
        assertEquals("yhapp://shop.example:8080/order/detail?id=9&name=%E5%BC%A0%E4%B8%89&sign=a%3Db&q=a+b%26c#top", url.build());
    }

    @Test
    public void fullUrlKeepsExistingKeysAndBadUrlsStayAsGiven() {
        assertEquals("https://shop.example/p?a=1&b=2",
                UrlHelper.getFullUrl("https://shop.example/p?a=1", Collections.singletonMap("b", "2")));
        // Existing keys win: a=2 is not applied because a is already present.
        assertEquals("https://shop.example/p?a=1",
                UrlHelper.getFullUrl("https://shop.example/p?a=1", Collections.singletonMap("a", "2")));
        // A URL that cannot be parsed comes back from build exactly as given.
        assertEquals("http://bad host/x y", new UrlHelper("http://bad host/x y").build());
        assertEquals("", UrlHelper.getPath("not a url"));
    }
}
