/*
 * One element of the tree that XmlParser.parse builds: its tag, text, attributes, children and a
 * link to its parent. The getters hand out the live lists and maps, and the parser fills the node
 * through them.
 */
package app.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class XmlNode
{

    public String getTag()
    {
        return tag;
    }

    public String getText()
    {
        return text;
    }

    public List<XmlNode> getChildren()
    {
        return children;
    }

    public List<XmlAttribute> getAttributes()
    {
        return attributes;
    }

    public Map<String, XmlNode> getChildMap()
    {
        return childMap;
    }

    public Map<String, XmlAttribute> getAttrMap()
    {
        return attrMap;
    }

    public XmlNode getParent()
    {
        return parent;
    }

    public XmlNode getChild(String name)
    {
        return childMap.get(name);
    }

    public XmlAttribute getAttribute(String name)
    {
        return attrMap.get(name);
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setParent(XmlNode parent)
    {
        this.parent = parent;
    }

    public String tag;
    public String text;
    /**
     * All children in document order, duplicates included.
     */
    public List<XmlNode> children = new LinkedList<XmlNode>();
    public List<XmlAttribute> attributes = new LinkedList<XmlAttribute>();
    /**
     * Children by tag. When several children share a tag, the last one added wins, so getChild and
     * query see only that one.
     */
    public Map<String, XmlNode> childMap = new HashMap<String, XmlNode>();
    /**
     * Attributes by name, with the same last-wins rule.
     */
    public Map<String, XmlAttribute> attrMap = new HashMap<String, XmlAttribute>();
    /**
     * Null for the root element.
     */
    public XmlNode parent;
}
