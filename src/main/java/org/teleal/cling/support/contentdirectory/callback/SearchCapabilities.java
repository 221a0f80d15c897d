/*
 * Runs the GetSearchCapabilities action on a UPnP service and reports the outcome to a listener.
 * On success the comma-separated SearchCaps output is split into property names, which are kept in
 * a list and passed with true when there is at least one. An empty result, an exception while
 * reading the output, or a failed invocation reports false with null.
 */
package org.teleal.cling.support.contentdirectory.callback;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;

public class SearchCapabilities extends ActionCallback {

    private SearchCapabilityLoader capabilityLoader;
    private String serverName;
    /**
     * Names are appended and never cleared, and getPropertyNames returns this same list.
     */
    private List<String> propertyNames = new ArrayList<String>();

    public interface SearchCapabilityLoader {
        void onSearchCapability(boolean isAvailable, List<String> props);
    }

    public SearchCapabilities(Service service, String serverName, SearchCapabilityLoader l) {
        super(new ActionInvocation(service.getAction("GetSearchCapabilities")));
        this.capabilityLoader = l;
        this.serverName = serverName;
        Log.d("Search capablities", serverName);
    }

    public List<String> getPropertyNames() {
        return propertyNames;
    }

    @Override
    public void success(ActionInvocation invocation) {

        try {

            final String searchCaps = invocation.getOutput("SearchCaps").getValue().toString();
            // For "dc:title,upnp:class" this yields two names; StringTokenizer drops empty tokens,
            // so ",," adds nothing, and surrounding spaces are kept.
            StringTokenizer stocks = new StringTokenizer(searchCaps, ",");
            while (stocks.hasMoreTokens()) {
                propertyNames.add(stocks.nextToken());
            }
            if (propertyNames != null && capabilityLoader != null && propertyNames.size() > 0) {
                capabilityLoader.onSearchCapability(true, propertyNames);
            } else if (propertyNames == null || capabilityLoader != null && propertyNames.size() == 0) {
                capabilityLoader.onSearchCapability(false, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            capabilityLoader.onSearchCapability(false, null);
            Log.e("Search capablities", serverName);
        }

    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        // Failed invocations report the same false and null as an empty capability list.
        capabilityLoader.onSearchCapability(false, null);
        Log.e("Search capablities", defaultMsg);
    }

}
