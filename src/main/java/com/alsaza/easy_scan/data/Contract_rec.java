/*
 * Plain mutable records that carry one row of each scan table between DbManager and its callers,
 * with fields named after the Contract columns.
 */
package com.alsaza.easy_scan.data;

public class Contract_rec {
    public static final class Rec_Simple {
        public int _id;
        public String barcode;
        public int qty;
        public String scan_date;
    }

    public static final class Rec_NoRepeat {
        public int _id;
        public String barcode;
        public int qty;
        public String scan_date;
    }

    public static final class Rec_Accum {
        public int _id;
        public String barcode;
        public int qty;
        public String scan_date;
    }

    public static final class Rec_Same {
        public int _id;
        public String barcode_std;
        public String barcode;
        /**
         * Unlike the other records, qty is text here. DbManager writes it into an INTEGER column
         * and reads it back with getString.
         */
        public String qty;
        public String scan_date;
    }

    public static final class Rec_Scanner {
        public int _id;
        public String barcode;
        public int qty;
        public String scan_date;
    }
}
