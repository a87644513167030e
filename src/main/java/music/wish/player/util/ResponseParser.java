package music.wish.player.util;

/**
 * Cleans a text field of an API response: null stays null, other text is trimmed.
 */
public class ResponseParser
{
	/**
	 * Only leading and trailing whitespace goes: " a b " gives "a b".
	 */
	public static String parse(String text)
	{
		return text == null ? null : text.trim();
	}
}
