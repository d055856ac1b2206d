/*
 * A node of the tree DomLiteParser builds, holding a name, a type and links to its parent, first
 * child, next sibling and previous sibling. Children are found by walking the sibling chain from
 * the first child, so index and name lookups take time linear in the number of children. For a
 * text node, the name field holds the text itself.
 */
package com.midario.framework.upcard.sdom;

import java.util.Hashtable;
import java.util.Vector;

public class TagNode {
    public static final int TAG_START = 1;
    public static final int TAG_TEXT = 2;
    public static final int TAG_END = 3;

    String tag_name;
    int tag_type;
    TagNode parent_node;
    TagNode child_node;
    TagNode sibling_node;
    TagNode pred_sibling_node;
    Hashtable<String, String> hash_attributes;

    public TagNode(String name, int type) {
        tag_name = name;
        tag_type = type;
        parent_node = null;
        child_node = null;
        sibling_node = null;
        pred_sibling_node = null;
        hash_attributes = null;
    }

    public void setParent(TagNode node) {
        parent_node = node;
    }

    public TagNode getParent() {
        return parent_node;
    }

    /**
     * Only the node passed here gets its parent link set; its later siblings do not.
     */
    public void setChild(TagNode node) {
        child_node = node;
        if (node != null) {
            node.setParent(this);
        }
    }

    /**
     * Walks the chain counting nodes. Returns null when the index is negative or past the last
     * child.
     */
    public TagNode getChild(int index) {
        int count = 0;
        TagNode t = child_node;
        while (t != null) {
            if (index == count) {
                return t;
            }
            t = t.getSibling();
            count++;
        }
        t = null;
        return t;
    }

    /**
     * Also sets the back link on the new sibling, so getPredSibling can walk the chain in reverse.
     */
    public void setSibling(TagNode node) {
        sibling_node = node;
        if (node != null) {
            node.setPredSibling(this);
        }
    }

    public TagNode getSibling() {
        return sibling_node;
    }

    public void setPredSibling(TagNode node) {
        pred_sibling_node = node;
    }

    public TagNode getPredSibling() {
        return pred_sibling_node;
    }

    public void setAttributes(Hashtable<String, String> attributes) {
        hash_attributes = attributes;
    }

    public Hashtable<String, String> getAttributes() {
        return hash_attributes;
    }

    /**
     * Throws NullPointerException on a node whose attributes were never set, such as the text and
     * end nodes built by DomLiteParser.
     */
    public String getAttribute(String name) {
        return hash_attributes.get(name);
    }

    public String getName() {
        return tag_name;
    }

    public int getTagType() {
        return tag_type;
    }

    public boolean isLeaf() {
        return (getChild(0) == null);
    }

    /**
     * Returns the first text child; for an element that holds only text, this is its whole trimmed
     * text.
     */
    public TagNode getContent() {
        TagNode t = getChild(0);
        while (t != null) {
            if (t.getTagType() == TagNode.TAG_TEXT) {
                return t;
            }
            t = t.getSibling();
        }
        t = null;
        return t;
    }

    /**
     * Matches the name exactly and case-sensitively, returning the first hit. The name must not be
     * null.
     */
    public TagNode getChild(String name) {
        TagNode t = getChild(0);
        while (t != null) {
            if (name.equals(t.getName())) {
                return t;
            }
            t = t.getSibling();
        }
        t = null;
        return t;
    }

    public Vector<TagNode> getChildren() {
        Vector<TagNode> children = new Vector<TagNode>();
        TagNode t = getChild(0);
        while (t != null) {
            children.addElement(t);
            t = t.getSibling();
        }
        return children;
    }

    public Vector<TagNode> getChildren(String name) {
        Vector<TagNode> v = new Vector<TagNode>();
        TagNode t = getChild(0);
        while (t != null) {
            if (name.equals(t.getName())) {
                v.addElement(t);
            }
            t = t.getSibling();
        }
        return v;
    }
}
