/*
 * Parses a small XML document and queries it with a path syntax. A leading slash is optional,
 * "@name" reads an attribute, "text()" reads a node's text, and a path that does not resolve gives
 * null. Nodes also link both ways through getChild and getParent.
 */
package app.util;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmlParserTest {
    @Test
    public void parsesTreeAndQueriesPathsAttributesAndText() throws Exception {
        XmlNode root = XmlParser.parse("<pay id=\"7\"><order><no>A1</no><items><item>x</item></items>"
                + "<amount cur=\"CNY\">12</amount></order><status>ok</status></pay>");
        // "@id" on the root reads the root element's own attribute.
        assertEquals("7", XmlParser.query(root, "@id"));
        // Paths start below the root element, with or without a leading slash.
        assertEquals("A1", XmlParser.query(root, "/order/no"));
        assertEquals("x", XmlParser.query(root, "order/items/item"));
        // elements after a nested one, one and two levels up
        assertEquals("CNY", XmlParser.query(root, "order/amount/@cur"));
        assertEquals("12", XmlParser.query(root.getChild("order").getChild("amount"), "text()"));
        assertEquals("ok", XmlParser.query(root, "status"));
        assertSame(root, root.getChild("status").getParent());
        // A missing middle element yields null instead of an exception.
        assertNull(XmlParser.query(root, "order/none/no"));
    }
}
