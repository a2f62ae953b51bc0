package com.ralbevex.android.objects;

// Written by XmlTool as <pomp application=".." version="..">.
public class MerchantObject {
    /**
     * Keep these as String. The parser fills only String fields named like the XML.
     */
    public String application;
    public String version;
}
