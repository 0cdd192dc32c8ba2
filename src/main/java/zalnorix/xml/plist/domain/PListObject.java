package zalnorix.xml.plist.domain;

/**
 * One value of a property list: Dict, Array, String, Integer, Real, Date, True or False.
 */
public interface PListObject {
}
