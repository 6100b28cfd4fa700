/*
 * Holds the name and value of one attribute of an XmlNode; XmlParser.parse fills it and
 * XmlParser.query reads it.
 */
package app.util;

public class XmlAttribute
{

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String name;
    public String value;
}
