/*
 * Collects the scope URIs a device lists in its GetScopes answer and prints them one per line
 * under a "Scopes:" heading.
 */
package talbevan.com.Onvif;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The answer to GetScopes: the scope URIs of the device. */
public class OnvifDeviceScopes {
    public ArrayList<String> scopeItems = new ArrayList<String>();

    public static boolean parseScopesResponse(String response, OnvifDeviceScopes scopes) {
        // This check only needs the response element to exist; the items are then gathered from
        // the whole response.
        if (OnvifHeaderBody.from(response, "GetScopesResponse").equals("")) {
            return false;
        }
        // Clearing first keeps items from an earlier parse out of the list. Each ScopeItem text,
        // with any prefix, is added trimmed and in order.
        scopes.scopeItems.clear();
        Matcher m = Pattern.compile("<(\\w+:)?ScopeItem>([^<]*)</").matcher(response);
        while (m.find()) {
            scopes.scopeItems.add(m.group(2).trim());
        }
        return true;
    }

    public static String scopesToString(OnvifDeviceScopes scopes) {
        StringBuilder text = new StringBuilder("Scopes:");
        for (String item : scopes.scopeItems) {
            text.append("\n").append(item);
        }
        return text.toString();
    }
}
