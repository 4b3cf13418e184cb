/*
 * Builds a Link from a page's HTML, trying the Open Graph meta tag first and a plain fallback
 * second for the title, the description and the image. jsoup parses the HTML with the page URL as
 * base, and the chosen image path is resolved against that URL.
 */
package cn.edu.evlario.nbc.share.utils;

import cn.edu.evlario.nbc.share.model.Link;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * @Description 从网页 HTML 中提取链接预览：优先取 Open Graph 标签，其次取 title、description 和第一张图片
 */
public class ParseUtils {

    private ParseUtils() {
    }

    public static Link getLinkData(URL url, String html) {
        Document document = Jsoup.parse(html, url.toString());

        String title = meta(document, "og:title");
        if (isEmpty(title)) {
            // document.title() yields "" rather than null, so the title is never null.
            title = document.title();
        }

        String description = meta(document, "og:description");
        if (isEmpty(description)) {
            description = meta(document, "description");
        }

        String image = meta(document, "og:image");
        if (isEmpty(image)) {
            // The fallback is the first img with a src attribute, in document order.
            Element img = document.select("img[src]").first();
            if (img != null) {
                image = img.attr("src");
            }
        }

        return new Link(url.toString(), trim(title), trim(description), absolute(url, image));
    }

    /**
     * 按 property 或 name 查找 meta 标签的 content
     */
    private static String meta(Document document, String key) {
        // Tries property first, then name; a matching tag with no content attribute gives "",
        // which callers treat as empty.
        Element element = document.select("meta[property=" + key + "]").first();
        if (element == null) {
            element = document.select("meta[name=" + key + "]").first();
        }
        return element == null ? null : element.attr("content");
    }

    private static String absolute(URL base, String path) {
        if (isEmpty(path)) {
            return null;
        }
        try {
            // A malformed path or an unknown protocol gives null.
            return new URL(base, path.trim()).toString();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
