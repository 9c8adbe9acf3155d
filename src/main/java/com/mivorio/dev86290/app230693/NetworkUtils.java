/*
 * Static connectivity helpers with no state of their own. isNetworkAvailable reads the active
 * network from the system ConnectivityManager, resolveUrl makes a possibly relative URL absolute
 * against a base, and isUrlReachable probes a URL with an HTTP HEAD request. resolveUrl and
 * isUrlReachable print parsing and I/O failures and report them as "" or false rather than
 * throwing.
 */
package com.mivorio.dev86290.app230693;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetwork = getActiveNetworkInfo(context);
        // a non-roaming wifi or ethernet network is available; any other one when it is connected
        if (!(activeNetwork != null &&
                !activeNetwork.isRoaming() &&
                (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET ||
                        activeNetwork.getType() == ConnectivityManager.TYPE_WIFI))) {
            NetworkInfo currentNetwork = getActiveNetworkInfo(context);
            return currentNetwork != null &&
                    currentNetwork.isConnected();
        }
        return true;
    }

    public static String resolveUrl(String theRelativeUri, String currentUri) {
        // resolve relative paths

        String resolvedUri = "";

        if(theRelativeUri != null) {
            boolean isResolved =
                    (theRelativeUri.length() > 4 && "http:".equalsIgnoreCase(theRelativeUri.substring(0, 5))) ||
                            (theRelativeUri.length() > 5 && "https:".equalsIgnoreCase(theRelativeUri.substring(0, 6))) ||
                            (theRelativeUri.length() > 4 && "rtsp:".equalsIgnoreCase(theRelativeUri.substring(0, 5)));

            if (isResolved) {
                // fully resolved path, leave as it is
                resolvedUri = theRelativeUri;
            }
            else {
                // resolve using base url
                URI relativeURI = null;
                URI baseUri = null;

                try {
                    baseUri = new URI(currentUri);
                    relativeURI = new URI(theRelativeUri);

                    URI complete = baseUri.resolve(relativeURI);

                    if(complete != null) {
                        resolvedUri = complete.toString();

                        // A resolved string that URLUtil does not accept as a valid URL is
                        // replaced with "".
                        if( ! URLUtil.isValidUrl(resolvedUri))
                            resolvedUri = "";
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();

                    resolvedUri = "";
                }
            }
        }

        return resolvedUri;
    }

    public static boolean isUrlReachable(String urlString) {
        boolean rc = false;

        if(urlString != null && urlString.length() > 0) {
            try {
                // Convert to a URI object (to handle spaces and UTF8 characters).
                URI uri = new URI(urlString);
                // Convert back to a URL.
                java.net.URL url = uri.toURL();
                // Blocks the calling thread until the server answers or the connection fails.
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    connection.setRequestMethod("HEAD");
                    // Only a 200 response counts as reachable; any other status code gives false.
                    rc = (connection.getResponseCode() == HttpURLConnection.HTTP_OK);
                }
                finally {
                    // Runs even if getResponseCode throws, so the connection is closed before the
                    // exception is handled below.
                    connection.disconnect();
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return rc;
    }

    /**
     * Asks the system service on every call, so each result reflects the network at that moment.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
