package MelriRo;

import java.util.Vector;

/**
 * One relationship of a column. The relationship text lists them separated by ',' as
 * "name:targetTable:multiplicity", where multiplicity "*" (the default) is one-to-many and "1" is to-one.
 */
public class RelationInfo {

    public String name;
    public String targetTable;
    /** 0 for one-to-many, 1 for to-one. */
    public int cardinality;

    public static Vector parse(String text) {
        Vector list = new Vector();
        for (String item : text.split(",")) {
            String[] parts = item.trim().split(":");
            if (parts.length < 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
                continue;
            }
            RelationInfo info = new RelationInfo();
            info.name = parts[0].trim();
            info.targetTable = parts[1].trim();
            info.cardinality = parts.length > 2 && parts[2].trim().equals("1") ? 1 : 0;
            list.add(info);
        }
        return list.isEmpty() ? null : list;
    }
}
