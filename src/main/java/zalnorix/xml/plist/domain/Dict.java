package zalnorix.xml.plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plist dict: values by key, in document order. A key is taken literally, "/" and "." included.
 */
public class Dict implements PListObject {

	private final Map<java.lang.String, PListObject> configMap = new LinkedHashMap<java.lang.String, PListObject>();

	public Map<java.lang.String, PListObject> getConfigMap() {
		return configMap;
	}

	public void putConfig(java.lang.String key, PListObject value) {
		configMap.put(key, value);
	}

	/** The value under the key, or null. */
	@SuppressWarnings("unchecked")
	public <E extends PListObject> E getConfigurationObject(java.lang.String key) {
		return (E) configMap.get(key);
	}

	public String getConfiguration(java.lang.String key) {
		return getConfigurationObject(key);
	}

	public Integer getConfigurationInteger(java.lang.String key) {
		return getConfigurationObject(key);
	}

	public String getConfigurationWithDefault(java.lang.String key, String defaultValue) {
		String value = getConfiguration(key);
		return value == null ? defaultValue : value;
	}
}
