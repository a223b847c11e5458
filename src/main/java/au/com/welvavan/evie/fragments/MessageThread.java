/*
 * Web page fragment whose URL comes from a profile id. It takes the arguments of a fresh page for
 * the base URL followed by messages/ and the id.
 */
package au.com.welvavan.evie.fragments;

import au.com.welvavan.evie.Models.ServerConfig;

public class MessageThread extends WebContent {

    public void setPublicProfileId(String id) {
        // Must run before the view is created, because onCreateView reads the url, title and
        // position from these arguments.
        setArguments(create(ServerConfig.getBaseUrl() + "messages/" + id, "", 0).getArguments());
    }
}
