/*
 * Builds an XmlNode tree from an XML string with the platform pull parser and answers
 * slash-separated path queries on it. parse returns the depth-1 element with all its descendants,
 * and query walks down from any node by tag.
 */
package app.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

public class XmlParser
{

    /**
     * Malformed input makes the pull parser throw, and the exception propagates to the caller.
     */
    public static XmlNode parse(String _xml)
            throws Exception
    {
        XmlPullParser xmlParser = Xml.newPullParser();
        xmlParser.setInput(StreamUtils.toInputStream(_xml), "utf-8");
        XmlNode mainNode = null;
        int event = xmlParser.getEventType();
        XmlNode current = null;
        XmlNode parent = null;
        // Depth of the last non-root element. Together with parent and current, it decides where
        // each new element is attached.
        int lastDepth = 1;
        boolean hasText = false;
        do
        {
            if (event == XmlPullParser.END_DOCUMENT)
            {
                break;
            }
            if (event == XmlPullParser.START_TAG)
            {
                XmlNode node = new XmlNode();
                // Text is taken only between a start tag and the next end tag, and goes to the
                // element started last. For <a>x<b/>y</a>, a gets x and the y after </b> is
                // dropped. A later text event on the same element overwrites the earlier one.
                hasText = true;
                int depth = xmlParser.getDepth();
                node.setTag(xmlParser.getName());
                int attrCount = xmlParser.getAttributeCount();
                for (int k = 0; k < attrCount; k++)
                {
                    XmlAttribute attr = new XmlAttribute();
                    attr.setName(xmlParser.getAttributeName(k));
                    attr.setValue(xmlParser.getAttributeValue(k));
                    node.getAttributes().add(attr);
                    node.getAttrMap().put(attr.getName(), attr);
                }

                if (depth == 1)
                {
                    mainNode = node;
                } else
                {
                    // pick the parent: previous node when going deeper,
                    // previous parent on the same level, as many levels up as the depth fell otherwise
                    if (depth <= lastDepth)
                    {
                        current = parent;
                    }
                    for (int level = depth; level < lastDepth && current.getParent() != null; level++)
                    {
                        current = current.getParent();
                    }
                    // Trace for <r><a><b/><c/></a><d/></r>: the root case leaves parent null and
                    // lastDepth 1, so a (depth 2) hangs on current, r. b (3) hangs on a, and c (3,
                    // same level) takes parent a. d (2) starts from parent a and climbs one level
                    // to r.
                    parent = current;
                    if (parent != null)
                    {
                        node.setParent(parent);
                        parent.getChildren().add(node);
                        parent.getChildMap().put(node.getTag(), node);
                    }
                    lastDepth = depth;
                }
                current = node;
            }
            if (event == XmlPullParser.TEXT && hasText)
            {
                current.setText(xmlParser.getText());
            }
            if (event == XmlPullParser.END_TAG)
            {
                hasText = false;
            }
            event = xmlParser.next();
        } while (true);

        return mainNode;
    }

    public static String query(XmlNode node, String path)
    {
        if (path.startsWith("/"))
            path = path.substring(1);
        if (path.contains("/"))
        {
            String next = path.substring(0, path.indexOf("/"));
            XmlNode _next = node.getChild(next);
            if (_next == null)
                return null;
            return query(_next, path.substring(path.indexOf("/")+1));
        }

        if (path.startsWith("@"))
        {
            String attrName = path.substring(1);
            XmlAttribute attr = node.getAttribute(attrName);
            if (attr == null)
                return null;
            return attr.getValue();
        }

        if (path.equals("text()"))
        {
            return node.getText();
        }

        XmlNode next = node.getChild(path);
        if (next == null)
            return null;
        return next.getText();
    }
}
