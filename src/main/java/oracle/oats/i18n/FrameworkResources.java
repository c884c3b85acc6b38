/*
 * Resolves localized bundles and strings for the framework bundle name, fetching the
 * CommonResourceBundle anew on every call and leaving locale fallback to it.
 */
package oracle.oats.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

public final class FrameworkResources {

    public static final String RESOURCE_BUNDLE = "oracle.oats.i18n.Framework";

    public static ResourceBundle getLocalizedResourceBundle(Locale locale) {
        CommonResourceBundle crb = CommonResourceBundle.getBundle(RESOURCE_BUNDLE);
        return crb.getResourceBundle(locale);
    }

    public static String getLocalizedString(String key, Locale locale) {
        CommonResourceBundle crb = CommonResourceBundle.getBundle(RESOURCE_BUNDLE);
        return crb.getString(key, locale);
    }

}
