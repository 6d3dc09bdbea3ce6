/*
 * Converts between HTML and Spanned text. fromHtml hands parsing to WBHtmlToSpannedConverter,
 * while toHtml walks the spans itself in nested passes: quote spans become blockquotes,
 * WBParagraphTag spans become paragraphs, and character styles within each paragraph become inline
 * tags and list items. processWPImage and withinStyle then write the actual characters. Open-list
 * tracking lives in two static fields that toHtml resets on entry, so conversions must not
 * overlap. The built string is then post-processed to drop non-breaking-space paragraphs and turn
 * every <br> into a paragraph.
 */
package com.brilalor.android.app.richtext;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.QuoteSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WBHtml {

    private static final String TAG = WBHtml.class.getSimpleName();
    /**
     * -1 means no list is open, 1 means an <ol> is open and 2 means a <ul> is open.
     */
    private static int state = -1;
    /**
     * Set once a list item has been written; a new list opens only while this is false, and a list
     * closes only while it is true.
     */
    private static boolean isLi = false;

    private WBHtml() {
    }

    public static Spanned fromHtml(String source) {
        WBHtmlToSpannedConverter converter = new WBHtmlToSpannedConverter(source);
        return converter.convert();
    }

    public static String toHtml(Spanned text) {
        StringBuilder out = new StringBuilder();
        state = -1;
        isLi = false;
        withinDiv(out, text);
        // Drops paragraphs whose only content is a non-breaking space.
        String result = out.toString().replace("<p>\u00a0</p>\n", "");

        // Each call removes exactly one <br>, so the loop ends. For example, "x<br>y<br>z" becomes
        // "x<p>y</p>\n<br>z" and then "x<p>y</p>\n<p>z</p>".
        while (result.indexOf("<br>") != -1) {
            result = replaceBrWithP(result);
        }
        return result;
    }

    /**
     * Requires at least one "<br>", since index -1 would make substring throw. The text after the
     * first <br>, up to the next '<' or the end, is wrapped in <p>…</p>. A newline follows the
     * closing tag only when another <br> comes later, and everything from that '<' onward is
     * copied unchanged.
     */
    private static String replaceBrWithP(String result) {
        int index = result.indexOf("<br>");
        String newResult = result.substring(0, index);
        newResult += "<p>";
        int i;
        int j = -1;
        for (i = index + 4; i < result.length(); i++) {
            if (result.charAt(i) == '<') {
                j = i;
                break;
            }
            newResult += result.charAt(i);
        }
        if (result.indexOf("<br>", index + 4) != -1) {
            newResult += "</p>\n";
        } else
            newResult += "</p>";
        if (j != -1)
            newResult += result.substring(j);
        return newResult;
    }

    /**
     * The text is cut at every QuoteSpan boundary, and a run covered by N quote spans is wrapped
     * in N nested blockquote tags. With no quotes, nextSpanTransition returns len, so the whole
     * text forms one run.
     */
    private static void withinDiv(StringBuilder out, Spanned text) {
        int next;
        int len = text.length();
        for (int i = 0; i < text.length(); i = next) {
            next = text.nextSpanTransition(i, len, QuoteSpan.class);
            QuoteSpan[] quotes = text.getSpans(i, next, QuoteSpan.class);

            for (QuoteSpan quote : quotes) {
                out.append("<blockquote>");
            }

            withinBlockquote(out, text, i, next);

            for (QuoteSpan quote : quotes) {
                out.append("</blockquote>\n");
            }

        }
    }

    private static void withinBlockquote(StringBuilder out, Spanned text, int start, int end) {
        int next;
        for (int i = start; i < end; i = next) {
            next = text.nextSpanTransition(i, end, WBParagraphTag.class);
            WBParagraphTag[] paragraphTags = text.getSpans(i, next, WBParagraphTag.class);
            for (WBParagraphTag paragraphTag : paragraphTags) {
                // One <p> is opened per tag on the run, with at most one style property, chosen in
                // order of priority: color, then font size, then alignment, then margin.
                if (paragraphTag.getFontSize() == -1 && paragraphTag.getColor().equals("") && paragraphTag.getAlign().equals("") && paragraphTag.getMargin() == -1) {
                    out.append("<p>");
                } else if (!paragraphTag.getColor().equals("")) {
                    out.append("<p style=\"color:" + paragraphTag.getColor() + ";\">");
                } else if (paragraphTag.getFontSize() != -1) {
                    out.append("<p style=\"font-size:" + paragraphTag.getFontSize() + "px;\">");
                } else if (!paragraphTag.getAlign().equals("")) {
                    out.append("<p style=\"text-align:" + paragraphTag.getAlign() + ";\">");
                } else if (paragraphTag.getMargin() != -1) {
                    out.append("<p style=\"margin-left:" + paragraphTag.getMargin() + "px;\">");
                }
            }
            // A run made of a single newline gets only its paragraph tags; its inner spans and
            // text are not written.
            if (i != next - 1 || text.charAt(i) != '\n') {
                withinParagraph(out, text, i, next);
            }
            for (WBParagraphTag paragraphTag : paragraphTags) {
                out.append("</p>\n");
            }
        }
    }

    /**
     * For each run between CharacterStyle boundaries, tags are opened in array order, the run's
     * text is written, and tags are then closed in reverse order so that they nest. List state
     * carries over from one run to the next through the static fields.
     */
    private static void withinParagraph(StringBuilder out, Spanned text, int start, int end) {
        int next;
        for (int i = start; i < end; i = next) {
            next = text.nextSpanTransition(i, end, CharacterStyle.class);
            CharacterStyle[] style = text.getSpans(i, next,
                    CharacterStyle.class);
            // Arrays.asList is backed by the array, so Collections.reverse flips style in place; a
            // trailing list span then comes first and opens <ol> or <ul> before any item.
            if (style.length > 1 && (style[style.length - 1] instanceof OrderedListSpan || style[style.length - 1] instanceof BulletListSpan)) {
                // A lone newline inside a list is skipped entirely, so it produces no item and no
                // tags.
                if (i + 1 == next && text.charAt(i) == '\n') {
                    continue;
                }
                List myList = Arrays.asList(style);
                Collections.reverse(myList);
            }
            if (style.length > 1 && style[style.length - 1] instanceof WBParagraphTag) {
                List temp = Arrays.asList(style);
                Collections.reverse(temp);
            }
            for (int j = 0; j < style.length; j++) {
                if (style[j] instanceof OrderedListSpan && state == -1 && !isLi) {
                    out.append("<ol>\n");
                    state = 1;
                }
                if (style[j] instanceof BulletListSpan && state == -1 && !isLi) {
                    BulletListSpan bulletListSpan = (BulletListSpan) style[j];
                    if (!bulletListSpan.getClassValue().equals("")) {
                        out.append("<ul class=\"" + bulletListSpan.getClassValue() + "\">\n");
                    } else
                        out.append("<ul>\n");
                    state = 2;
                }

                // Items are written only while a list is open. For checkbox items, a class
                // attribute takes precedence over a style attribute.
                if ((state != -1) && (style[j] instanceof NumberedSpan || style[j] instanceof WBBulletSpan)) {

                    if (style[j] instanceof WBBulletCheckBoxSpan) {
                        WBBulletCheckBoxSpan bulletSpan = (WBBulletCheckBoxSpan) style[j];
                        if (bulletSpan.getClassValue() != null && !bulletSpan.getClassValue().equals("")) {
                            out.append("<li class=\"" + bulletSpan.getClassValue() + "\">");
                        } else if (bulletSpan.getStyleString() != null && !bulletSpan.getStyleString().equals("")) {
                            out.append("<li style=\"" + bulletSpan.getStyleString() + "\">");
                        } else {
                            out.append("<li>");
                        }
                    }
                    else if (style[j] instanceof NumberedSpan) {
                        NumberedSpan numberedSpan = (NumberedSpan) style[j];
                        if (numberedSpan.getStyleString() != null && !numberedSpan.getStyleString().equals("")) {
                            out.append("<li style=\"" + numberedSpan.getStyleString() + "\">");
                        } else {
                            out.append("<li>");
                        }
                    }
                     else if (style[j] instanceof WBBulletSpan) {
                        WBBulletSpan bulletSpan = (WBBulletSpan) style[j];
                        if (bulletSpan.getStyleString() != null && !bulletSpan.getStyleString().equals("")) {
                            out.append("<li style=\"" + bulletSpan.getStyleString() + "\">");
                        } else {
                            out.append("<li>");
                        }
                    }

                    isLi = true;

                }

                if (style[j] instanceof WBSpanTag) {
                    WBSpanTag span = (WBSpanTag) style[j];
                    // Only one attribute is written, and font size wins when both are set.
                    if (span.getFontSize() == -1 && span.getColor().equals("")) {
                        out.append("<span>");
                    } else if (span.getFontSize() == -1) {
                        out.append("<span style=\"color:" + span.getColor() + ";\">");
                    } else out.append("<span style=\"font-size:" + span.getFontSize() + "px;\">");
                }

                if (style[j] instanceof StyleSpan) {
                    int s = ((StyleSpan) style[j]).getStyle();

                    if ((s & Typeface.BOLD) != 0) {
                        out.append("<strong>");
                    }
                    if ((s & Typeface.ITALIC) != 0) {
                        out.append("<em>");
                    }
                }
                if (style[j] instanceof TypefaceSpan) {
                    String s = ((TypefaceSpan) style[j]).getFamily();

                    if (s.equals("monospace")) {
                        out.append("<tt>");
                    }
                }
                if (style[j] instanceof SuperscriptSpan) {
                    out.append("<sup>");
                }
                if (style[j] instanceof SubscriptSpan) {
                    out.append("<sub>");
                }
                if (style[j] instanceof UnderlineSpan) {
                    out.append("<u>");
                }
                if (style[j] instanceof StrikethroughSpan) {
                    out.append("<s>");
                }
                if (style[j] instanceof URLSpan) {
                    out.append("<a href=\"");
                    out.append(escapeHtml(String.valueOf(((URLSpan) style[j]).getURL())));
                    out.append("\">");
                }
                if (style[j] instanceof AbsoluteSizeSpan) {
                    out.append("<font size =\"");
                    // Integer division maps pixel size to the HTML size attribute, for example 18
                    // becomes "3".
                    out.append(((AbsoluteSizeSpan) style[j]).getSize() / 6);
                    out.append("\">");
                }
                if (style[j] instanceof ForegroundColorSpan) {
                    out.append("<font color =\"#");
                    // Adding 0x1000000 clears an opaque alpha byte through int overflow. For
                    // example, 0xFF0000FF becomes 0xFF, which prints as "ff" and is padded to
                    // "0000ff".
                    String color = Integer.toHexString(((ForegroundColorSpan) style[j]).getForegroundColor() + 0x1000000);
                    while (color.length() < 6) {
                        color = "0" + color;
                    }
                    out.append(color);
                    out.append("\">");
                }
                if (style[j] instanceof BRTag) {

                }
                if (style[j] instanceof WBHorizontalRulerTag) {

                }
            }
            // The run's characters, along with any embedded SpannableString spans, are written
            // between the opening and closing tags.
            processWPImage(style, out, text, i, next);

            // Closing runs in reverse array order so that tags nest; <hr/> and <br> from marker
            // spans are written after the run's text.
            for (int j = style.length - 1; j >= 0; j--) {
                if (style[j] instanceof WBHorizontalRulerTag) {
                    out.append("<hr/>");
                }
                if (style[j] instanceof BRTag) {
                    out.append("<br>");
                }
                if (style[j] instanceof ForegroundColorSpan) {
                    out.append("</font>");
                }
                if (style[j] instanceof AbsoluteSizeSpan) {
                    out.append("</font>");
                }
                if (style[j] instanceof URLSpan) {
                    out.append("</a>");
                }
                if (style[j] instanceof StrikethroughSpan) {
                    out.append("</s>");
                }
                if (style[j] instanceof UnderlineSpan) {
                    out.append("</u>");
                }
                if (style[j] instanceof SubscriptSpan) {
                    out.append("</sub>");
                }
                if (style[j] instanceof SuperscriptSpan) {
                    out.append("</sup>");
                }
                if (style[j] instanceof TypefaceSpan) {
                    String s = ((TypefaceSpan) style[j]).getFamily();

                    if (s.equals("monospace")) {
                        out.append("</tt>");
                    }
                }
                if (style[j] instanceof StyleSpan) {
                    int s = ((StyleSpan) style[j]).getStyle();

                    if ((s & Typeface.BOLD) != 0) {
                        out.append("</strong>");
                    }
                    if ((s & Typeface.ITALIC) != 0) {
                        out.append("</em>");
                    }
                }


                if (style[j] instanceof WBSpanTag) {
                    out.append("</span>");
                }
                if ((state != -1) && (style[j] instanceof NumberedSpan || style[j] instanceof WBBulletSpan)) {
                    out.append("</li>\n");
                    // isLi stays true after the item closes, which lets the list-end checks below
                    // fire.
                    isLi = true;
                }
                // The list closes only on the run that ends exactly where the list span ends, and
                // resetting state lets the next list open.
                if (isLi && next == text.getSpanEnd(style[j]) && state == 1 && style[j] instanceof OrderedListSpan) {
                    out.append("</ol>");
                    state = -1;
                    isLi = false;
                }
                if (isLi && next == text.getSpanEnd(style[j]) && state == 2 && style[j] instanceof BulletListSpan) {
                    out.append("</ul>");
                    state = -1;
                    isLi = false;
                }
            }
        }
    }

    private static void processWPImage(CharacterStyle[] style, StringBuilder out, Spanned text, int start, int end) {
        int next;
        for (int i = start; i < end; i = next) {
            // Text held by SpannableString spans is written before the characters of each run.
            next = text.nextSpanTransition(i, end, SpannableString.class);
            SpannableString[] images = text.getSpans(i, next, SpannableString.class);
            for (SpannableString image : images) {
                out.append(image.toString());
            }
            withinStyle(style, out, text, i, next);
        }
    }

    private static void withinStyle(CharacterStyle[] style, StringBuilder out, Spanned text, int start, int end) {
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);
            // Each run of spaces is copied with the same count, for example three spaces give
            // three.
            if (c == ' ') {
                int j;
                for (j = i + 1; j < end; j++) {
                    if (text.charAt(j) != ' ')
                        break;
                    out.append(" ");
                }
                i = j - 1;
                out.append(' ');

            } else if (c == '\n') {
                // A newline becomes <br>, except when it is the last character of the run, or when
                // it starts a run whose last span is a list item.
                if ((!((style.length > 1) && ((style[style.length - 1] instanceof NumberedSpan) || (style[style.length - 1] instanceof WBBulletSpan)))) || (i != start)) {
                    if (i != end - 1) {
                        out.append("<br>");
                    }
                }
            } else {
                out.append(escapeHtml(String.valueOf(c)));
            }
        }
    }

    private static String escapeHtml(String s) {
        // "&" is replaced first so that the entities added afterwards are not escaped again, for
        // example "<" gives "&lt;" and not "&amp;lt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
