/*
 * Stand-in for the outside AFT client's address; not the real class. Its path names the folder on
 * this machine where the stand-in AFTClient keeps documents, for example aft://localhost/tmp/docs.
 */
package com.dstsystems.awd.aft;

import java.net.URI;
import java.net.URISyntaxException;

public class AFTURL {

    private final URI uri;

    public AFTURL(String url) throws AFTException {
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            throw new AFTException("Not an AFT URL: " + url, e);
        }
    }

    public String getPath() {
        return uri.getPath();
    }

    public String toString() {
        return uri.toString();
    }
}
