package com.brivovex.mobile.android.lib.bamnet_services.data.json;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a JSON tree: elements become objects keyed by local name, repeats become
 * arrays.
 */
public class XMLToJSON extends DefaultHandler {
    XMLJSONObject rootObject = new XMLJSONObject();
    XMLJSONObject parentObject;
    XMLJSONObject currentObject;
    StringBuilder text;

    InputStream inputStream;

    public XMLToJSON(final InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * The input stream is always closed, even when parsing fails.
     */
    public void parse() throws ParserConfigurationException, SAXException, IOException {
        try {
            // Obtain a new instance of a SAX parser factory.
            final SAXParserFactory spf = SAXParserFactory.newInstance();

            if (spf != null) {
                // Namespace-aware, so that localName is set (the element name without its prefix).
                spf.setNamespaceAware(true);
                // Create a new SAX parser using the factory.
                final SAXParser sp = spf.newSAXParser();

                sp.parse(inputStream, this);
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    public JSONObject getRoot() {
        return rootObject;
    }

    // External entities are never loaded; they resolve to empty content.
    @Override
    public InputSource resolveEntity(final String publicId, final String systemId)
            throws IOException, SAXException {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startDocument() throws SAXException {
        // Top-level elements attach to the root object, so the document element appears as a key
        // of getRoot().
        parentObject = rootObject;
    }

    @Override
    public void startElement (final String uri, final String localName,
            final String name, final Attributes atts) throws SAXException {
        // Text is reset at every start tag, so text that comes before a child element is lost and
        // only the last run is kept.
        text = new StringBuilder();
        currentObject = new XMLJSONObject();

        try {
            currentObject.setParent(parentObject);

            // Keyed by localName, so prefixed and unprefixed elements of one name share the key.
            currentObject.put("__name__", localName);

            for (int i = 0; i < atts.getLength(); i++) {
                currentObject.put(atts.getLocalName(i), atts.getValue(i));
            }

            // A second sibling of the same name turns the single object into an array holding
            // both; further ones are appended.
            final Object curr = parentObject.opt(localName);

            if (curr != null) {
                if (curr instanceof JSONArray) {
                    final JSONArray ja = (JSONArray)curr;

                    ja.put(currentObject);
                } else if (curr instanceof JSONObject) {
                    final JSONArray ja = new JSONArray();
                    parentObject.put(localName, ja);

                    ja.put(curr);
                    ja.put(currentObject);
                }
            } else {
                parentObject.put(localName, currentObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The new element becomes the parent of everything until its end tag.
        parentObject = currentObject;
    }

    @Override
    public void endElement(final String uri, final String localName, final String name)
            throws SAXException {
        // Text is the buffer started at the latest start or end tag, so an element with children
        // keeps only the text after its last child.
        currentObject.setText(text.toString());
        text = new StringBuilder();

        // Moves back up one level; the parent link set in startElement is what keeps nesting
        // right.
        parentObject = currentObject.getParent();
        currentObject = parentObject;
    }

    @Override
    public void characters(final char ch[], final int start, final int length) throws SAXException {
        text.append(ch, start, length);
    }
}
