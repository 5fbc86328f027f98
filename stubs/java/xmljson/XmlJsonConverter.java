package xmljson;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the XML-to-JSON converter library the FMI and Met Éireann sources use (not served
 * by the registry). An element becomes an object under its tag name (prefix kept, e.g.
 * "wfs:member"): its attributes are string values, its child elements values under their tags
 * (an array when a tag repeats), and its text goes under "content". An element with neither
 * attributes nor children becomes its text as it stands.
 */
public class XmlJsonConverter {

    public static class ForecastXmlReader {

        private final String xml;

        public ForecastXmlReader(String xml) {
            this.xml = xml;
        }

        public ForecastXmlReader build() {
            return this;
        }

        /** The document as JSON; an empty object when the text is not XML. */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(false);
                Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
                Element root = document.getDocumentElement();
                json.put(root.getNodeName(), convert(root));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        private static Object convert(Element element) throws JSONException {
            NamedNodeMap attributes = element.getAttributes();
            Map<String, List<Object>> children = new LinkedHashMap<>();
            StringBuilder text = new StringBuilder();
            NodeList nodes = element.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    List<Object> values = children.get(node.getNodeName());
                    if (values == null) {
                        values = new ArrayList<>();
                        children.put(node.getNodeName(), values);
                    }
                    values.add(convert((Element) node));
                } else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                    text.append(node.getNodeValue());
                }
            }
            if (attributes.getLength() == 0 && children.isEmpty()) {
                return text.toString();
            }
            JSONObject object = new JSONObject();
            for (int i = 0; i < attributes.getLength(); i++) {
                Node attribute = attributes.item(i);
                object.put(attribute.getNodeName(), attribute.getNodeValue());
            }
            for (Map.Entry<String, List<Object>> entry : children.entrySet()) {
                List<Object> values = entry.getValue();
                if (values.size() == 1) {
                    object.put(entry.getKey(), values.get(0));
                } else {
                    JSONArray array = new JSONArray();
                    for (Object value : values) {
                        array.put(value);
                    }
                    object.put(entry.getKey(), array);
                }
            }
            if (text.toString().trim().length() > 0) {
                object.put("content", text.toString().trim());
            }
            return object;
        }
    }
}
