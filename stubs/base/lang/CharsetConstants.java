// Stand-in for the ad SDK's charset constant (base.lang.CharsetConstants): its texts are UTF-8.
package base.lang;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class CharsetConstants {

	public static final Charset CHARSET = StandardCharsets.UTF_8;
}
