/*
 * Collects key/value pairs and renders them as a query string. toString URL-encodes both sides
 * with UTF-8 and joins the pairs with "&" in HashMap iteration order.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class UrlParams {
	private Map<String, String> params;
	
	public UrlParams() {
		params = new HashMap<String, String>();
	}
	public final void put(String key, String val) {
        params.put(key, val);
    }
	public final void putValue(String key, Object value) {
        // String.valueOf turns a null value into "null".
        params.put(key, String.valueOf(value));
    }
	
	@Override
	public final String toString() {
		String result = "";
		try {
			for(String param : params.keySet()) {
				result += URLEncoder.encode(param, "UTF-8") + "=" + URLEncoder.encode(params.get(param), "UTF-8") + "&";
			}
			// For example, {a: "b c"} renders as "a=b+c", and no pairs give "".
			if(!result.isEmpty()) result = result.substring(0, result.length()-1); //trim off the trailing &
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
		return result;
	}
	
}
