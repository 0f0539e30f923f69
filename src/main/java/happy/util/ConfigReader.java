/*
 * Loads XML into a DOM document and reads it through a cursor. All three load overloads end in
 * parse, which also clears any earlier selection. selectNodes runs an XPath query and keeps the
 * result list. nextNode(false) then steps through that list one node at a time, and getValue reads
 * attributes of the node it last returned. Calls must come in the order load, selectNodes,
 * nextNode and then getValue; otherwise getValue has no current node and returns null.
 */
package happy.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

/**
 * XML 读取器：载入一段 XML 后按路径选出一组节点，再逐个移动游标读取当前节点的属性
 */
public class ConfigReader {
    /**
     * Null before any load and after a failed parse.
     */
    private Document document;
    private NodeList selected;
    /**
     * Index of the node the next nextNode(false) will return; current is the node it returned
     * last.
     */
    private int position;
    private Node current;

    /**
     * 载入以 0 字节结尾的 XML 数据（0 之后的内容忽略），编码按 XML 声明
     */
    public boolean load(byte[] data) {
        int length = 0;
        // Stops at the first zero byte: for the bytes of "<a/>" followed by 0 and 'x', length is 4
        // and only "<a/>" is parsed. With no zero byte, the whole array is parsed.
        while (length < data.length && data[length] != 0) {
            length++;
        }
        return parse(new InputSource(new ByteArrayInputStream(data, 0, length)));
    }

    /**
     * 载入 XML 文本（第一个 '\0' 之后的内容忽略）
     */
    public boolean load(String xml) {
        int end = xml.indexOf('\0');
        if (end >= 0) {
            xml = xml.substring(0, end);
        }
        return parse(new InputSource(new StringReader(xml)));
    }

    /**
     * 按指定编码载入 XML 流
     */
    public boolean load(InputStream in, String charset) {
        InputSource source = new InputSource(in);
        source.setEncoding(charset);
        return parse(source);
    }

    private boolean parse(InputSource source) {
        // Cleared first, so no cursor can point into the previous document's nodes.
        selected = null;
        position = 0;
        current = null;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            document = null;
            return false;
        }
    }

    /**
     * 按路径选出节点，游标回到第一个节点之前。"//RU/UI" 这样的路径按 XPath 解释，
     * 不以 "/" 开头的名字（如 "item"）选出文档中所有同名元素
     *
     * @return 是否选到了节点
     */
    public boolean selectNodes(String path) {
        selected = null;
        position = 0;
        current = null;
        if (document == null) {
            return false;
        }
        String expression = path.startsWith("/") ? path : "//" + path;
        try {
            selected = (NodeList) XPathFactory.newInstance().newXPath()
                    .evaluate(expression, document, XPathConstants.NODESET);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // An expression that fails to evaluate returns false with selected left null. A valid
        // query that matches nothing returns false with an empty list.
        return selected.getLength() > 0;
    }

    /**
     * 移动游标
     *
     * @param stay true：不移动，返回当前节点（还没有移动过时为 null）；false：移到下一个选中的节点并返回它
     * @return 节点，没有更多节点时为 null
     */
    public Node nextNode(boolean stay) {
        if (stay) {
            return current;
        }
        // Once past the end, current stays null and every further call returns null until
        // selectNodes runs again.
        if (selected == null || position >= selected.getLength()) {
            current = null;
        } else {
            current = selected.item(position++);
        }
        return current;
    }

    /**
     * 当前节点的属性值，没有当前节点或没有这个属性时为 null
     */
    public String getValue(String name) {
        // Also false for a null current, and for non-element nodes such as attributes or text
        // picked by the XPath.
        if (!(current instanceof Element)) {
            return null;
        }
        Element element = (Element) current;
        // The hasAttribute check is needed because getAttribute returns an empty string for a
        // missing attribute. It lets a missing attribute give null, while an attribute that is
        // present but empty gives an empty string.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /**
     * 文档中所有名为 name 的元素
     */
    public NodeList getElementsByName(String name) {
        return document.getElementsByTagName(name);
    }
}
