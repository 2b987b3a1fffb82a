/*
 * Decides which check-list rows stay visible: the "(All)" item always stays, and any other item
 * stays only if its label, with HTML tags stripped, contains the search text case-sensitively.
 */
package org.jalnezo.ride.robject.uiutils;

import javax.swing.RowFilter;

public class ListRowFilter extends RowFilter {

        private final String compare;

        public ListRowFilter(final String compare) {
            this.compare = compare;
        }

        @Override
        public boolean include(RowFilter.Entry entry) {
            // Only column 0 is read, and it must hold a CheckListItem.
            final CheckListItem item = (CheckListItem) entry.getValue(0);
            if (item.isAll()) {// all are shown
                return true;
            }
            // remove html tags
            return item.toString().
                    replaceAll("\\<.*?\\>", "").contains(compare);
        }
    }
