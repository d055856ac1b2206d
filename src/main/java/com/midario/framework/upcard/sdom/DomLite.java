/*
 * Wraps DomLiteParser behind overloads that accept bytes, a stream or a string, turn the input
 * into a character reader and return the root TagNode. Every overload catches any exception and
 * returns null, so null means the input could not be decoded or parsed. The overloads without an
 * encoding, and those given a null one, read with the platform default charset.
 */
package com.midario.framework.upcard.sdom;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DomLite {
    private DomLiteParser dom_parser = new DomLiteParser();

    public TagNode load(byte[] data) {
        TagNode node = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            InputStreamReader reader = new InputStreamReader(bais);
            node = dom_parser.parse(reader);
        } catch (Exception e) {
        }
        return node;
    }

    public TagNode load(byte[] data, String encode) {
        TagNode node = null;
        try {
            if (encode == null) {
                node = load(data);
            } else {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                InputStreamReader reader = new InputStreamReader(bais, encode);
                node = dom_parser.parse(reader);
            }
        } catch (Exception e) {
        }
        return node;
    }

    public TagNode load(InputStream is) {
        TagNode node = null;
        try {
            InputStreamReader reader = new InputStreamReader(is);
            node = dom_parser.parse(reader);
        } catch (Exception e) {
        }
        return node;
    }

    public TagNode load(InputStream is, String encode) {
        TagNode node = null;
        try {
            if (encode == null) {
                node = load(is);
            } else {
                InputStreamReader reader = new InputStreamReader(is, encode);
                node = dom_parser.parse(reader);
            }
        } catch (Exception e) {
        }
        return node;
    }

    /**
     * The string is encoded with the given charset and then decoded again with the same one. An
     * unknown charset name makes getBytes throw, which gives null.
     */
    public TagNode load(String xml, String encode) {
        TagNode node = null;
        try {
            byte[] buffer = xml.getBytes(encode);
            node = load(buffer, encode);
        } catch (Exception e) {
        }
        return node;
    }

    /**
     * Defaults to UTF-8 rather than to the platform charset.
     */
    public TagNode load(String xml) {
        return load(xml, "UTF-8");
    }

}
