// Stand-in for the B4A XmlSax library's SaxParser: the JDK's SAX parser raising B4A events.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;

import java.io.Reader;
import java.util.ArrayDeque;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class SaxParser {
	private BA ba;

	public void Initialize(BA ba) {
		this.ba = ba;
	}

	/** Parses the XML; raises eventName_StartElement and eventName_EndElement (with the element's own text). */
	public void Parse2(Reader reader, String eventName) throws Exception {
		final String ev = eventName.toLowerCase(BA.cul);
		final ArrayDeque<StringBuilder> texts = new ArrayDeque<StringBuilder>();
		SAXParserFactory f = SAXParserFactory.newInstance();
		f.setNamespaceAware(true);
		f.newSAXParser().parse(new InputSource(reader), new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				texts.push(new StringBuilder());
				AttributesWrapper a = new AttributesWrapper();
				a.setObject(attributes);
				ba.raiseEvent(SaxParser.this, ev + "_startelement", uri, localName, a);
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				if (!texts.isEmpty())
					texts.peek().append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				StringBuilderWrapper text = new StringBuilderWrapper();
				text.Initialize();
				text.Append(texts.pop().toString());
				ba.raiseEvent(SaxParser.this, ev + "_endelement", uri, localName, text);
			}
		});
	}

	public static class AttributesWrapper extends AbsObjectWrapper<Attributes> {
		public int getSize() {
			return getObject().getLength();
		}

		public String GetValue(int index) {
			return getObject().getValue(index);
		}

		/** The attribute's value, or "" when it is absent. */
		public String GetValue2(String uri, String name) {
			String v = getObject().getValue(uri, name);
			return v == null ? "" : v;
		}
	}
}
