package widgetfile;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the XML files the old widget wrote:
 * {@code <widget editable="true|false"><row><button><color>signed ARGB int</color><icon>drawable
 * id</icon><uri>…</uri><text>…</text></button>…</row>…</widget>}.
 */
public abstract class WidgetFileParser
{
	/**
	 * Fills info and rows (one list of buttons per row, in file order) from the file. Returns
	 * false when the file cannot be read or is not a widget file; rows may then hold a part.
	 */
	public static boolean parseFile(Context context, File file, WidgetFileInfo info, ArrayList<ArrayList<WidgetButton>> rows)
	{
		InputStream stream = null;

		try
		{
			stream = new FileInputStream(file);
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
			Element widget = document.getDocumentElement();

			if (!widget.getTagName().equals("widget"))
				return false;

			if (widget.hasAttribute("editable"))
				info.editable = widget.getAttribute("editable").equalsIgnoreCase("true");

			for (Element row : childElements(widget, "row"))
			{
				ArrayList<WidgetButton> buttons = new ArrayList<WidgetButton>();

				for (Element element : childElements(row, "button"))
					buttons.add(readButton(element));

				rows.add(buttons);
			}

			return true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			try
			{
				if (stream != null)
					stream.close();
			}
			catch (Exception ignored)
			{
			}
		}
	}

	private static WidgetButton readButton(Element element)
	{
		WidgetButton button = new WidgetButton();

		String color = childText(element, "color");
		if (color != null)
			button.setColor(Integer.parseInt(color.trim()));

		String icon = childText(element, "icon");
		if (icon != null)
			button.setIcon(Integer.parseInt(icon.trim()));

		button.setURI(childText(element, "uri"));
		button.setText(childText(element, "text"));

		return button;
	}

	/**
	 * The text of the first child element with that name, "" when it is empty, null when there is
	 * none.
	 */
	private static String childText(Element parent, String name)
	{
		ArrayList<Element> list = childElements(parent, name);

		if (list.isEmpty())
			return null;

		return list.get(0).getTextContent();
	}

	private static ArrayList<Element> childElements(Element parent, String name)
	{
		ArrayList<Element> result = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();

		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE && ((Element) node).getTagName().equals(name))
				result.add((Element) node);
		}

		return result;
	}
}
