package com.lf.commons.msg;

import com.lf.commons.i18n.I18NUtils;
import com.lf.commons.i18n.Locale;

import org.apache.commons.vfs2.FileSystemException;

public class MessageFactory {

  /**
   * Message codes over the locale folders of the i18n base, whose pages are NNNN.conf files.
   */
  public static MessageCodes createMessageCodes(String prefix, String i18nBase, Object ref) throws FileSystemException {
    MessageCodes codes = new MessageCodes();
    for (Locale locale : I18NUtils.getSupportedLocales(i18nBase, ref, false))
      codes.cachesByLocale.put(locale, new MessageCache(locale, prefix, I18NUtils.getLocalizationVFS(i18nBase, locale, ref)));
    return codes;
  }

}
