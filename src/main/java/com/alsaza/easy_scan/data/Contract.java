/*
 * Names the five SQLite tables of the scanner app and their columns as string constants, which
 * DbHelper joins into its CREATE and DROP statements and DbManager uses in every query and
 * ContentValues key. Each nested class implements BaseColumns, so the inherited _ID constant
 * supplies the "_id" primary-key column.
 */
package com.alsaza.easy_scan.data;

import android.provider.BaseColumns;

public class Contract {
    //简单扫描
    public static final class TB_Simple implements BaseColumns {
        /**
         * Table names go straight into SQL text. An existing database only sees a change here
         * through DbHelper.onUpgrade, which runs when DATABASE_VERSION is raised.
         */
        public static final String TABLE_NAME = "TB_SIMPLE";
        public static final String barcode = "barcode";
        public static final String qty = "qty";
        public static final String scan_date = "scan_date";
    }

    //简单扫描，去重复
    public static final class TB_NoRepeat implements BaseColumns {
        public static final String TABLE_NAME = "TB_NOREPEAT";
        public static final String barcode = "barcode";
        public static final String qty = "qty";
        public static final String scan_date = "scan_date";
    }

    //累加扫描
    public static final class TB_Accum implements BaseColumns {
        public static final String TABLE_NAME = "TB_ACCUM";
        public static final String barcode = "barcode";
        public static final String qty = "qty";
        public static final String scan_date = "scan_date";
    }

    //多码同品扫描
    public static final class TB_Same implements BaseColumns {
        public static final String TABLE_NAME = "TB_SAME";
        /**
         * Only this table has barcode_std. DbManager.Same_Get looks rows up by it, and
         * Same_IsRecExist looks them up by it together with barcode.
         */
        public static final String barcode_std = "barcode_std";
        public static final String barcode = "barcode";
        public static final String qty = "qty";
        public static final String scan_date = "scan_date";
    }

    //扫描数量
    public static final class TB_Scanner implements BaseColumns {
        public static final String TABLE_NAME = "TB_SCANNER";
        public static final String barcode = "barcode";
        public static final String qty = "qty";
        public static final String scan_date = "scan_date";
    }
}
