/*
 * Turns a pull-parser event stream into a TagNode tree by recursive descent. parse creates a fresh
 * KXmlParser for each call. build then consumes events until it can return one node: an element
 * with its whole subtree, a non-blank text node, or an end marker. Children are linked as a
 * first-child and next-sibling chain rather than stored in a list.
 */
package com.midario.framework.upcard.sdom;

import com.midario.framework.HPLog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DomLiteParser {
    private KXmlParser xml_parser = null;

    public TagNode parse(InputStreamReader reader) throws XmlPullParserException, IOException {
        xml_parser = new KXmlParser();
        xml_parser.setInput(reader);
        return build();
    }

    /**
     * Whitespace-only text and any event other than start tag, text, end tag and end of document
     * are skipped by looping again. An end tag or the end of the document returns a TAG_END
     * marker, which the enclosing call uses to stop collecting children. The end-of-document
     * marker also stops a truncated input.
     */
    private TagNode build() throws XmlPullParserException, IOException {
        TagNode root = null;
        TagNode child = null;
        TagNode sibling = null;

        boolean done = false;
        do {
            int event = xml_parser.next();
            HPLog.d("DomLiteParser", "event=" + event);
            switch (event) {
                case XmlPullParser.START_TAG:
                    root = buildTagNode();
                    // collect child nodes until the matching end tag
                    TagNode t = build();
                    // Each recursive call returns either the next child or this element's TAG_END
                    // marker, so the loop ends at the matching end tag. Example: <a>x<b/></a>
                    // gives a with text child x, whose sibling is b.
                    while (t.getTagType() != TagNode.TAG_END) {
                        if (child == null) {
                            child = t;
                            sibling = child;
                        } else {
                            sibling.setSibling(t);
                            sibling = t;
                            HPLog.d("DomLiteParser", "<" + child.getName() + ">'s sibling is " + t.getName());
                        }
                        t = build();
                    }
                    root.setChild(child);
                    if (child != null) {
                        HPLog.d("DomLiteParser", "<" + root.getName() + ">'s child is " + child.getName());
                    } else {
                        HPLog.d("DomLiteParser", "<" + root.getName() + ">'s child is null");
                    }
                    done = true;
                    break;
                case XmlPullParser.TEXT:
                    // Text is trimmed, so indentation and whitespace between tags never become
                    // nodes.
                    String text = xml_parser.getText().trim();
                    HPLog.d("DomLiteParser", "text=" + text);
                    if (text.length() > 0) {
                        root = new TagNode(text, TagNode.TAG_TEXT);
                        done = true;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String name = xml_parser.getName();
                    HPLog.d("DomLiteParser", "end tag = " + name);
                    root = new TagNode(name, TagNode.TAG_END);
                    done = true;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    root = new TagNode("END DOCUMENT", TagNode.TAG_END);
                    done = true;
                    break;
            }
        } while (!done);
        return root;
    }

    /**
     * Attributes are copied into a new table even when there are none, so every element node has a
     * non-null, possibly empty attribute table.
     */
    private TagNode buildTagNode() {
        String tagName = xml_parser.getName();
        TagNode tag = new TagNode(tagName, TagNode.TAG_START);
        HPLog.d("DomLiteParser", "tag name=" + tagName);
        int attrCount = xml_parser.getAttributeCount();
        Hashtable<String, String> attrs = new Hashtable<String, String>();
        for (int i = 0; i < attrCount; i++) {
            String attrName = xml_parser.getAttributeName(i);
            String attrValue = xml_parser.getAttributeValue(i);
            HPLog.d("DomLiteParser", attrName + "=" + attrValue);
            attrs.put(attrName, attrValue);
        }
        tag.setAttributes(attrs);
        return tag;
    }
}
