// Stand-in for the commerce SDK's obfuscated text helper com.cs.bd.commerce.util.io.c_2: a(locale) tidies a
// locale text for requests (null -> "", trimmed, '-' -> '_', lower case).
package com.cs.bd.commerce.util.io;

import java.util.Locale;

public class c_2 {

    public static String a(String locale) {
        if (locale == null) {
            return "";
        }
        return locale.trim().replace('-', '_').toLowerCase(Locale.US);
    }
}
