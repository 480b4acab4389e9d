package MelriRo;

import java.util.Base64;

/**
 * Header values with non-ASCII characters as RFC 2047 encoded words.
 */
class HeaderEncoder
{
  public static String encode(String text)
  {
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) > 126) {
        return "=?UTF-8?B?" + Base64.getEncoder().encodeToString(StringUtil.toBytes(text)) + "?=";
      }
    }
    return text;
  }
}
