/*
 * Builds a content URL from the base URL, a template id, a module id and optional query arguments,
 * then opens it as an embedded web page pushed on the navigator's back stack.
 */
package au.com.welvavan.evie.Core;

import android.content.Context;
import android.net.Uri;

import au.com.welvavan.evie.Core.activities.MainNavigator;
import au.com.welvavan.evie.Models.ActionLauncher;
import au.com.welvavan.evie.Models.ServerConfig;

import java.util.Map;

public class Navigator {

    public static void navigateToContent(Context context, MainNavigator navigator, int templateId, int moduleId, ArgumentBundle args, int position, int transition) {

        // For example, templateId 3 and moduleId 7 give the base URL followed by content/3/7.
        Uri.Builder builder = Uri.parse(ServerConfig.getBaseUrl() + "content/" + templateId + "/" + moduleId).buildUpon();

        // A null bundle leaves the URL without a query. appendQueryParameter percent-encodes each
        // entry, so {day: "2 May"} becomes ?day=2%20May.
        if (args != null) {
            for (Map.Entry<String, String> arg : args.entrySet()) {
                builder.appendQueryParameter(arg.getKey(), arg.getValue());
            }
        }

        // The empty title makes the new page keep the current activity title.
        ActionLauncher.openEmbeddedWeb(navigator, "", builder.build().toString(), position);
    }
}
