/*
 * Flattens a response XML document into a table keyed by lowercase element paths, then assembles
 * the plain text that a MAC is computed over. parseResp loads the bytes through DomLite, and build
 * walks the resulting tree depth-first, with buildTag turning each element into a dotted path and
 * storing its text and attributes under that path. macPlain maps those path keys to numeric field
 * indexes through a static lookup table and joins the chosen fields in index order. The static
 * tables are filled only inside getInstance, so an instance made with new before any getInstance
 * call finds no fields in macPlain.
 */
package com.midario.framework.upcard;

import android.text.TextUtils;

import com.midario.framework.HPLog;
import com.midario.framework.upcard.sdom.DomLite;
import com.midario.framework.upcard.sdom.TagNode;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

public class UPXMLRespParser {

    public static final String RESPOK = "00";
    public static final String RESPXU = "XU";

    public static final String XPAPP = "cupMobile:application";
    public static final String XPVERSION = "cupMobile:version";
    public static final String XPRESPCODE = "cupMobile.transaction.responseCode";
    public static final String XPACCOUNTBALANCE = "cupMobile.transaction.accountBalance";
    public static final String XPMAC = "cupMobile.mac";
    public static final String XPSERVICEINFO = "cupMobile.transaction.serviceInfo";

    /**
     * Joins values of repeated elements or attributes with the same path.
     */
    public static final String SEPARTOR = "|";

    /**
     * Reused for every parse: parseResp clears it and returns this same object, so the next
     * parseResp call overwrites a result. Copy the table if it must be kept.
     */
    private final Hashtable<String, String> hash_elements = new Hashtable<String, String>();

    private static UPXMLRespParser upcardxml = null;

    /**
     * Creates the shared instance on the first call and fills each index table once. Each fill is
     * guarded by an emptiness check, so later calls just return the instance.
     */
    public static UPXMLRespParser getInstance() {
        if (upcardxml == null) {
            upcardxml = new UPXMLRespParser();

        }

        // Maps index to path. The indexes are not contiguous: 18, 21 to 23 and 44 to 250 are
        // absent. Paths use '.' between nested elements and ':' before an attribute name, matching
        // the keys buildTag produces.
        if (upcardXmlIS.isEmpty()) {

            upcardXmlIS.put(1, "cupMobile:application");
            upcardXmlIS.put(2, "cupMobile:version");
            upcardXmlIS.put(3, "cupMobile.transaction:type");
            upcardXmlIS.put(4, "cupMobile.transaction.submitTime");
            upcardXmlIS.put(5, "cupMobile.transaction.merchant:id");
            upcardXmlIS.put(6, "cupMobile.transaction.merchant:name");
            upcardXmlIS.put(7, "cupMobile.transaction.merchant:country");
            upcardXmlIS.put(8, "cupMobile.transaction.terminal:id");
            upcardXmlIS.put(9, "cupMobile.transaction.order:id");
            upcardXmlIS.put(10, "cupMobile.transaction.settleDate");
            upcardXmlIS.put(11, "cupMobile.transaction.transAmount");
            upcardXmlIS
                    .put(12, "cupMobile.transaction.transAmount:currency");
            upcardXmlIS.put(13, "cupMobile.transaction.billAmount");
            upcardXmlIS.put(14, "cupMobile.transaction.billAmount:currency");
            upcardXmlIS
                    .put(15, "cupMobile.transaction.billAmount:convertRate");
            upcardXmlIS.put(16, "cupMobile.transaction.accountNumber1");
            upcardXmlIS.put(17, "cupMobile.transaction.pin");
            upcardXmlIS.put(19, "cupMobile.transaction.responseCode");
            upcardXmlIS.put(20, "cupMobile.transaction.origSubmitTime");
            upcardXmlIS.put(24, "cupMobile.transaction.transSerialNumber");
            upcardXmlIS.put(25, "cupMobile.transaction.track2Data");
            upcardXmlIS.put(26, "cupMobile.transaction.track3Data");
            upcardXmlIS.put(27, "cupMobile.transaction.cardholderIdInfo");
            upcardXmlIS.put(28, "cupMobile.transaction.cardSerialNumber");
            upcardXmlIS.put(29, "cupMobile.transaction.cmspReserved");
            upcardXmlIS.put(30, "cupMobile.transaction.accountBalance");
            upcardXmlIS
                    .put(31, "cupMobile.transaction.accountBalance:currency");
            upcardXmlIS.put(32, "cupMobile.transaction.upCashData");
            upcardXmlIS.put(33, "cupMobile.transaction.accountNumber2");
            upcardXmlIS.put(34, "cupMobile.transaction.expireDate");
            upcardXmlIS.put(35, "cupMobile.transaction.serviceInfo");
            upcardXmlIS.put(36, "cupMobile.transaction.dynamicKeyData");
            upcardXmlIS.put(37, "cupMobile.securityChipTp");
            upcardXmlIS.put(38, "cupMobile.transaction.SpId");
            upcardXmlIS.put(39, "cupMobile.transaction.ICNumber");
            upcardXmlIS.put(40, "cupMobile.transaction.SysProvide");
            upcardXmlIS.put(41, "cupMobile.transaction.OrgTransSerNo");
            upcardXmlIS.put(42, "cupMobile.transaction.creditAcctBal");
            upcardXmlIS.put(43,
                    "cupMobile.transaction.creditAcctBal:currency");
            upcardXmlIS.put(251, "cupMobile.transaction.DCData");
            upcardXmlIS.put(252,
                    "cupMobile.merchantAuthentication.digest");
            upcardXmlIS.put(253,
                    "cupMobile.merchantAuthentication.signature");
            upcardXmlIS.put(254, "cupMobile.senderSignature");
            upcardXmlIS.put(255, "cupMobile.mac");
        }
        // Reverse table from path to index, with paths lowercased in the US locale because
        // buildTag stores lowercase keys. For example, cupMobile.transaction.responseCode becomes
        // cupmobile.transaction.responsecode and maps to 19.
        if (upcardXmlSI.isEmpty()) {
            Iterator<Integer> itr = upcardXmlIS.keySet().iterator();
            while (itr.hasNext()) {
                Integer key = itr.next();
                String value = upcardXmlIS.get(key).toLowerCase(Locale.US);
                upcardXmlSI.put(value, key);
            }
        }

        return upcardxml;
    }

    /**
     * Returns null when DomLite produces no root node, which happens on any decoding or parse
     * exception. Example:
     * <cupMobile><transaction><responseCode>00</responseCode></transaction></cupMobile> yields the
     * entry cupmobile.transaction.responsecode = 00. Keys are lowercase, while values keep their
     * case.
     */
    public Hashtable<String, String> parseResp(byte[] respBuffer) {
        hash_elements.clear();

        DomLite dom = new DomLite();
        TagNode root = dom.load(respBuffer, "UTF-8");
        if (root == null) {
            return null;
        }

        build(root, "");
        return hash_elements;
    }

    /**
     * Takes only the fields whose lowercase path maps to one of the listed indexes, places them by
     * index and joins them with single spaces from the lowest index to the highest. Empty values
     * are skipped without leaving a gap, and null is returned when no field qualifies. Example:
     * submitTime T (index 4) and responseCode 00 (index 19) give "T 00".
     */
    public String macPlain(Hashtable<String, String> resp) {
        StringBuffer sb = new StringBuffer();
        // Holds slots 0 to 254. The highest index the filter below accepts is 252, so every
        // accepted index fits.
        String[] sbtemp = new String[255];

        // the mac plain text takes the selected fields ordered by their index
        Iterator<String> itr = resp.keySet().iterator();
        while (itr.hasNext()) {
            String key = itr.next();
            String value = resp.get(key);
            HPLog.i("macPlain", key + " : " + value);
            Integer iKey = upcardXmlSI.get(key);
            HPLog.i("iKey", iKey + "");
            // Keys with no index are ignored. So are keys that are mapped but not listed here,
            // such as mac and accountBalance.
            if (iKey != null
                    && (iKey.intValue() == 4
                    || iKey.intValue() == 5
                    || iKey.intValue() == 8
                    || iKey.intValue() == 9
                    || iKey.intValue() == 10
                    || iKey.intValue() == 11
                    || iKey.intValue() == 12
                    || iKey.intValue() == 13
                    || iKey.intValue() == 14
                    || iKey.intValue() == 15
                    || iKey.intValue() == 16
                    || iKey.intValue() == 19
                    || iKey.intValue() == 20
                    || iKey.intValue() == 24
                    || iKey.intValue() == 25
                    || iKey.intValue() == 26
                    || iKey.intValue() == 28
                    || iKey.intValue() == 33
                    || iKey.intValue() == 34
                    || iKey.intValue() == 39
                    || iKey.intValue() == 251
                    || iKey.intValue() == 252)) {
                sbtemp[iKey.intValue()] = value;
            }
        }//end while

        for (int i = 0; i < sbtemp.length; i++) {
            if (!TextUtils.isEmpty(sbtemp[i])) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(sbtemp[i]);
            }
        }
        return (sb.length() > 0) ? sb.toString() : null;
    }

    /**
     * Visits the node, then recurses into each child in document order with the path this node
     * produced. parseResp does not use the returned path.
     */
    private String build(TagNode node, String path) {
        String newPath = "";
        if (node == null) {
            return newPath;
        }
        newPath = buildTag(node, path);

        for (TagNode t = node.getChild(0); t != null; t = t.getSibling()) {
            build(t, newPath);
        }

        return newPath;
    }

    /**
     * Returns the path that children should use. For a text node this is the unchanged enclosing
     * path; for an element it is that path plus '.' and the element's name, or just the name at
     * the root. Repeated keys are joined with SEPARTOR, so two serviceInfo text values A and B
     * under the same parent give A|B.
     */
    private String buildTag(TagNode node, String curPath) {
        String newPath = curPath;
        // The text is stored under curPath, which is the path of the tag that contains it.
        if (node.getTagType() == TagNode.TAG_TEXT) {
            // text node: store under the enclosing tag's path
            String key = curPath.toLowerCase(Locale.US);
            // A text node keeps its trimmed text in its name field.
            String v = node.getName();

            String oldv = hash_elements.get(key);
            if (oldv != null) {
                String newv = oldv + SEPARTOR + v;
                hash_elements.put(key, newv);
            } else {
                hash_elements.put(key, v);
            }
        } else {
            // tag: extend the path
            if (curPath.length() <= 0) {
                newPath = node.getName();
            } else {
                newPath = curPath + "." + node.getName();
            }

            // tag attributes: stored as path:attribute
            Hashtable<String, String> attrs = node.getAttributes();
            // Elements built by DomLiteParser always carry a table, possibly empty. The null check
            // covers nodes made any other way, such as end markers.
            if (attrs != null) {
                Enumeration<?> keys = node.getAttributes().keys();
                while (keys.hasMoreElements()) {
                    String k = (String) keys.nextElement();
                    String v = node.getAttributes().get(k);

                    // Attribute keys take the element's own path, e.g. cupmobile:application for
                    // the root element's application attribute.
                    String key = (newPath + ":" + k).toLowerCase(Locale.US);

                    String oldv = hash_elements.get(key);
                    if (oldv != null) {
                        String newv = oldv + SEPARTOR + v;
                        hash_elements.put(key, newv);
                    } else {
                        hash_elements.put(key, v);
                    }
                }
            }
        }
        return newPath;
    }

    private static final Hashtable<Integer, String> upcardXmlIS = new Hashtable<Integer, String>();
    private static final Hashtable<String, Integer> upcardXmlSI = new Hashtable<String, Integer>();

}
