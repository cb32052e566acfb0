/* Stand-in for the XML reply parser com.xml.parse.Datagram: header/body and flat ("no body") replies, parsed with
 * javax DOM; never throws, "" for a missing value and an empty list for missing items. */
package com.xml.parse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class Datagram {

    private static final Pattern PROLOG = Pattern.compile("^\\s*<\\?.*?\\?>", Pattern.DOTALL);
    private Element root;

    public Datagram(String xml) {
        try {
            String text = PROLOG.matcher(xml).replaceFirst("");
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler()); // 出错时抛出, 不打印
            Document doc = builder.parse(new InputSource(new StringReader(text)));
            root = doc.getDocumentElement();
        } catch (Throwable e) {
            root = null; // not XML: every getter answers "" or an empty list
        }
    }

    /** header 下的节点 */
    public String getHeader(String name) {
        return text(child(child(root, "header"), name));
    }

    /** body 下的路径, 以 "/" 分隔 */
    public String get(String path) {
        List<Element> found = find(child(root, "body"), path);
        return found.isEmpty() ? "" : text(found.get(0));
    }

    /** 根节点的直接子节点 */
    public String getNOBody(String name) {
        return text(child(root, name));
    }

    /** 文档中第一个该名称的节点 */
    public String getStrFas(String name) {
        if (root == null) {
            return "";
        }
        if (name.equals(root.getTagName())) {
            return text(root);
        }
        NodeList list = root.getElementsByTagName(name);
        return list.getLength() == 0 ? "" : text((Element) list.item(0));
    }

    /** 从根节点起的路径, 每个匹配节点一个 Map (子节点名 -> 文本) */
    public List<Map<String, String>> getItemsItem(String path) {
        return items(find(root, path));
    }

    /** 从 body 起的路径 */
    public List<Map<String, String>> getBodyItemsItem(String path) {
        return items(find(child(root, "body"), path));
    }

    public boolean getSucceed() {
        return "true".equals(getHeader("succeed"));
    }

    public String getErrMsg() {
        return getHeader("errMsg");
    }

    private static List<Map<String, String>> items(List<Element> elements) {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        for (Element e : elements) {
            Map<String, String> map = new LinkedHashMap<String, String>();
            for (Element c : children(e, null)) {
                map.put(c.getTagName(), text(c));
            }
            result.add(map);
        }
        return result;
    }

    /** Every element matching path under start ("a/b": every b under every a), in document order. */
    private static List<Element> find(Element start, String path) {
        List<Element> current = new ArrayList<Element>();
        if (start == null || path == null || path.replace("/", "").length() == 0) {
            return current;
        }
        current.add(start);
        for (String part : path.split("/")) {
            if (part.length() == 0) {
                continue;
            }
            List<Element> next = new ArrayList<Element>();
            for (Element e : current) {
                next.addAll(children(e, part));
            }
            current = next;
        }
        return current;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<Element>();
        if (parent == null) {
            return result;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(((Element) n).getTagName()))) {
                result.add((Element) n);
            }
        }
        return result;
    }

    private static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static String text(Element e) {
        return e == null ? "" : e.getTextContent().trim();
    }
}
