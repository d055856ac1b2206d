/*
 * Builds two request XML strings by filling printf-style templates with String.format: a
 * bill-enquiry request and a balance-enquiry request. Values go in verbatim with no XML escaping,
 * so callers must pass text that contains no markup characters. Both requests put the same fixed
 * literals into the SpId and securityChipTp elements.
 */
package com.midario.framework.upcard;

public class UPXMLReqComposer {

    static private String xmlFormatBankList = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<cupMobile application=\"UPCards\" version=\"1.01\">"
            + "<transaction type=\"BillEnquiry.APReq\">"
            + "<submitTime>%s</submitTime>"
            + "<cardSerialNumber>%s</cardSerialNumber>"
            + "<serviceInfo>%s</serviceInfo>"
            + "<SpId>%s</SpId>"
            + "</transaction>"
            + "<securityChipTp>%s</securityChipTp>"
            + "<mac>%s</mac>"
            + "</cupMobile>";

    static private String xmlFormatBalanceFormate1 = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<cupMobile application=\"UPCards\" version=\"1.01\">"
            + "<transaction type=\"BalanceEnquiry.APReq\">"
            + "<submitTime>%s</submitTime>"
            + "<accountNumber1>%s</accountNumber1>"
            + "<pin>%s</pin>";
    /**
     * Tail of the balance request. It is appended after the first part and the optional track2Data
     * element, so track2Data lands between pin and cardSerialNumber.
     */
    static private String xmlFormatBalanceFormate2 = "<cardSerialNumber>%s</cardSerialNumber>"
            + "<dynamicKeyData>%s</dynamicKeyData>"
            + "<SpId>%s</SpId>"
            + "</transaction>"
            + "<securityChipTp>%s</securityChipTp>"
            + "<mac>%s</mac>"
            + "</cupMobile>";

    static public String packetBankListToUp(String time, String csn,
                                            String serviceInfo, String mac) {

        String requestXml = "";
        requestXml = String.format(xmlFormatBankList, time, csn, serviceInfo,
                "0001", "51", mac);
        return requestXml;
    }

    static public String xmlBalanceReq(String time, String encAccount,
                                       String encPin, String encTrack2, String csn, String tkey,
                                       String mac) {

        String requestXml = "";
        requestXml = String.format(xmlFormatBalanceFormate1, time, encAccount,
                encPin);

        // track2Data is written only for a non-null, non-empty value; otherwise the element is
        // left out entirely rather than sent empty.
        if (encTrack2 != null && encTrack2.length() > 0) {
            String temp = String.format("<track2Data>%s</track2Data>", encTrack2);
            requestXml += temp;
        }

        requestXml += String.format(xmlFormatBalanceFormate2, csn, tkey,
                "0001", "51", mac);
        return requestXml;
    }

}
