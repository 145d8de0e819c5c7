/*
 * Maps a receipt file's extension to the icon used for it. Each constant holds the extension, an
 * image file name and a drawable resource, and DEFAULT under "*" catches anything unknown.
 * getFromString builds a lookup map from the constants on first use and normalises the input
 * before searching it.
 */
package com.tellatec.WebexpensesUI3.util;

import com.tellatec.WebexpensesUI3.R;

import java.util.HashMap;
import java.util.Map;

public enum ReceiptFileIconsEnum {

    DEFAULT("*", "_page.ong", R.drawable._page),
    DOC("doc", "doc.png", R.drawable.doc),
    DOCX("docx", "doc.png", R.drawable.doc),
    FLV("flv", "flv.png", R.drawable.flv),
    HTML("html", "html.png", R.drawable.html),
    PDF("pdf", "pdf.png", R.drawable.pdf),
    PPT("ppt", "ppt.png", R.drawable.ppt),
    RAR("rar", "rar.png", R.drawable.rar),
    TXT("txt", "txt.png", R.drawable.txt),
    XLS("xls", "xls.png", R.drawable.xls),
    XLSX("xlsx", "xlsx.png", R.drawable.xlsx),
    XML("xml", "xml.png", R.drawable.xml),
    ZIP("zip", "zip.png", R.drawable.zip);

    private final String ext;
    private final String fileImage;
    private final int resource;
    /**
     * Filled lazily on the first getFromString call and keyed by each constant's ext; DOC and DOCX
     * share an icon but have separate keys.
     */
    private static Map<String, ReceiptFileIconsEnum> extensionMap;

    ReceiptFileIconsEnum(String ext, String fileImage, int resource) {
        this.ext = ext;
        this.fileImage = fileImage;
        this.resource = resource;
    }

    public String getExt() {
        return ext;
    }

    public String getFileImage() {
        return fileImage;
    }
    public int getResource() {
        return resource;
    }

    public static ReceiptFileIconsEnum getFromString(String extension) {
        if (extensionMap == null) {
            extensionMap = new HashMap<>();
            for (ReceiptFileIconsEnum icon : ReceiptFileIconsEnum.values()) {
                extensionMap.put(icon.getExt(), icon);
            }
        }
        // default value is '*'
        if (extension == null) {
            return ReceiptFileIconsEnum.DEFAULT;
        }

        // Lowercasing and then removing every dot lets ".PDF" resolve to PDF, while "tar.gz"
        // becomes "targz" and falls back to DEFAULT.
        extension = extension.toLowerCase();
        if(extension.contains(".")){
            extension = extension.replace(".", "");
        }
        if (extensionMap.containsKey(extension)) {
            return extensionMap.get(extension);
        } else {
            return ReceiptFileIconsEnum.DEFAULT;
        }
    }
}
