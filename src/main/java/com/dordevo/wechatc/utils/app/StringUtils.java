package com.dordevo.wechatc.utils.app;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * General text helpers: emptiness, password rules, links in text and picture types.
 */
public class StringUtils {

    /**
     * Web links: with a scheme (http, https) or starting with "www.". The link ends at
     * whitespace or at a character that can't be part of a URL, such as a Chinese character.
     */
    private static final Pattern LINK_PATTERN = Pattern.compile(
            "(?i)\\b(?:https?://|www\\.)[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");

    /**
     * A link found in text: the range [start, end) and the URL to open (with "http://" added
     * when the text had no scheme).
     */
    public static class LinkModel {
        public int start;
        public int end;
        public String url;

        public LinkModel(int start, int end, String url) {
            this.start = start;
            this.end = end;
            this.url = url;
        }
    }

    /**
     * True for null and "".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * True when the password is only digits or only letters, e.g. "12345678" or "abcdefgh".
     */
    public static boolean isInvalidPassword(String password) {
        if (password == null) {
            return true;
        }
        return password.matches("\\d+") || password.matches("[A-Za-z]+");
    }

    /**
     * True when the password holds four or more consecutive digits in a run, rising or falling
     * by one, e.g. "ab1234cd" or "x9876y".
     */
    public static boolean isPasswordContinuous(String password) {
        if (password == null) {
            return false;
        }
        int up = 1;
        int down = 1;
        for (int i = 1; i < password.length(); i++) {
            char previous = password.charAt(i - 1);
            char current = password.charAt(i);
            boolean digits = Character.isDigit(previous) && Character.isDigit(current);
            up = digits && current - previous == 1 ? up + 1 : 1;
            down = digits && previous - current == 1 ? down + 1 : 1;
            if (up >= 4 || down >= 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * The web links in text, in order. Trailing punctuation such as a full stop or a closing
     * bracket without an opening one is left out of the link.
     */
    public static List<LinkModel> findLinks(String text) {
        List<LinkModel> links = new ArrayList<>();
        if (text == null) {
            return links;
        }
        Matcher matcher = LINK_PATTERN.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            while (end > start && isTrailingPunctuation(text, start, end)) {
                end--;
            }
            String link = text.substring(start, end);
            String url = link.toLowerCase().startsWith("www.") ? "http://" + link : link;
            links.add(new LinkModel(start, end, url));
        }
        return links;
    }

    private static boolean isTrailingPunctuation(String text, int start, int end) {
        char last = text.charAt(end - 1);
        if (".,;:!?'".indexOf(last) >= 0) {
            return true;
        }
        if (last == ')') {
            String link = text.substring(start, end);
            int open = link.length() - link.replace("(", "").length();
            int close = link.length() - link.replace(")", "").length();
            return close > open;
        }
        return false;
    }

    /**
     * The picture type read from the stream's first bytes, as a file name suffix with its dot
     * (".jpg", ".png", ".gif", ".bmp", ".webp"), or "" when the bytes are no known picture.
     * The stream is closed.
     */
    public static String getPicType(InputStream inputStream) {
        if (inputStream == null) {
            return "";
        }
        try {
            byte[] head = new byte[3];
            int read = 0;
            while (read < head.length) {
                int len = inputStream.read(head, read, head.length - read);
                if (len == -1) {
                    break;
                }
                read += len;
            }
            if (read < 2) {
                return "";
            }
            String type = FileTypeUtils.getFileType(read == head.length ? head : new byte[]{head[0], head[1]});
            if (type != null && FileTypeUtils.isImageType(type)) {
                return "." + type;
            }
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
