/*
 * Base type for items shown in a selection list. Subclasses supply a display name and an id, and
 * the static helpers turn a list of items into parallel arrays of names and ids in list order.
 * Index i in both arrays refers to the same item.
 */
package com.bb.corelib.util;

import java.util.List;

public abstract class SelectionListData {

    public abstract String getDisplayName();

    public abstract String getId();

    /**
     * Returns null, not an empty array, for a null or empty list. The same holds for getIdArray.
     */
    public static String[] getDisplayNameArray(List<SelectionListData> list) {
        String[] valueArray = null;
        if (list != null && list.size() != 0) {
            valueArray = new String[list.size()];
            int i = 0;
            for (SelectionListData data : list) {
                valueArray[i++] = data.getDisplayName();
            }
        }
        return valueArray;
    }

    public static String[] getIdArray(List<SelectionListData> list) {
        String[] valueArray = null;
        if (list != null && list.size() != 0) {
            valueArray = new String[list.size()];
            int i = 0;
            for (SelectionListData data : list) {
                valueArray[i++] = data.getId();
            }
        }
        return valueArray;
    }


}
