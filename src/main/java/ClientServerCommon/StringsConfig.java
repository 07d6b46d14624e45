/*
 * Looks up display text by group and key in a flat list that load reads from the texts element.
 */
package ClientServerCommon;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class StringsConfig extends Configuration
{
	private List_1<Text> texts = new List_1<Text>();

	private static class Text
	{
		private String group = "";
		private String key = "";
		private String value = "";

		public static Text read(Element e)
		{
			Text item = new Text();
			item.group = getStr(e, "group");
			item.key = getStr(e, "key");
			item.value = getStr(e, "value");
			return item;
		}
	}

	// The text of the key in the given group; the key itself when there is none.
	public String GetString(String group, String key)
	{
		// Linear scan in list order, so the first entry matching both group and key wins; when
		// none matches, the key itself comes back, giving callers a usable string instead of null.
		for (Text text : texts)
		{
			if (text.group.equals(group) && text.key.equals(key))
			{
				return text.value;
			}
		}
		return key;
	}

	@Override
	public void load(Element root)
	{
		this.texts = readList(root, "texts", Text::read);
	}
}
