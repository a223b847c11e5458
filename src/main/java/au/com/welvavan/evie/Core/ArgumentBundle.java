/*
 * String-to-string map of query arguments that Navigator appends to content URLs.
 */
package au.com.welvavan.evie.Core;

import java.util.HashMap;

public class ArgumentBundle extends HashMap<String, String> {
}
