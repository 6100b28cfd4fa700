package app.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

public class StreamUtils
{
    // UTF-8, the encoding XmlParser hands to the pull parser.
    public static InputStream toInputStream(String text)
    {
        // Encodes the whole text in memory; null text throws.
        return new ByteArrayInputStream(text.getBytes(Charset.forName("UTF-8")));
    }
}
