/*
 * Holds static state shared by the whole process: mutable session values such as keys, user
 * fields, server endpoint and permission flags, which any class can read or overwrite. It also
 * holds fixed codes for requests, hardware types and handler messages. The non-final fields start
 * at Java defaults or the literals given here, and they keep whatever value was written last while
 * the process lives.
 */
package com.alsaza.easy_scan;

public class GVar {
    /**
     * These four ints stay 0 until some caller assigns them.
     */
    public static int cust_material_pos;
    public static int cust_material_len;
    public static int material_pos;
    public static int material_len;

    public static final String name = "EasyScan";
    public static final String appName = "专业扫码 V1.17";
    public static final String charset = "UTF-8";              //字符集
    public static String key;           //临时密钥，解锁和登陆的临时密钥
    public static String keyR;         //注册吗
    public static String user_key;
    /**
     * Starts as an empty string, while the other String fields here start null, so only sn can be
     * read without a null check before it is assigned.
     */
    public static String sn = "";
    public static String mac;
    public static String user_code;
    public static String user_name;
    public static String posi_code;
    public static String user_power;

    public static String server_ip = "192.168.1.8";
    public static int server_port = 12306;
    public static int server_port_scanner = 12307;

    public static final boolean has_scanner=false;      //true 有外部扫描线程， false 则在MainAct添加按钮，按下后出现扫码界面。
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_IS_CONTINUOUS = "key_continuous_scan";

    public static boolean is_not_repeat;   //重复处理
    public static boolean is_has_camera = false;  //是否有摄像头
    public static boolean is_has_file = false;  //是否有文件权限
    public static boolean is_has_corse = false;  //是否有粗略位置权限
    public static int HardWare;

    public static boolean IsOK = false;
    public static final int MODE_ADD = 0;               // 增加
    public static final int MODE_EDIT = 1;               // 修改
    /**
     * The REQUEST_PERMISSION_* values reuse 0x01 to 0x03 from this series, so a code has to be
     * compared only against its own kind.
     */
    public static final int REQUEST_SN = 0x01;
    public static final int REQUEST_UNLOCK = 0x02;
    public static final int REQUEST_SCAN = 0x03;
    public static final int REQUEST_PHOTO = 0x04;
    public static final int REQUEST_SETTING = 0x05; 
    public static final int REQUEST_COARSE = 0x06;
	public static final int REQUEST_FILE = 0x07;
    public static final int REQUEST_CAMERA = 0x08;
    public static final int REQUEST_PERMISSION_CAMERA = 0x01;
    public static final int REQUEST_PERMISSION_PHOTO = 0x02;
	//文件权限号
	public static final int REQUEST_PERMISSION_FILE = 0x03;
	
    /**
     * The values are 0, 1, 4 and 5, not consecutive, so they cannot be used as array indexes.
     */
    public static final int Easy_PHONE = 0;               // 手机
    public static final int HoneyWell_EDA50K = 1;               // 霍尼韦尔
    public static final int CW_X70 = 4;               // 华宝通 扫码枪
    public static final int IDATA = 5;
    //异类文件号，不与其他类重复即可。

    public static final int what_MList = 101;        //主界面
    /**
     * Kept distinct from one another and from what_conn_ng, so one handler can tell them apart.
     */
    public static final int what_DList = 102;        //明细单
    public static final int what_DDList = 103;       //单据明细单
    public static final int what_New = 104;          //新增
    public static final int what_conn_ng = 1;

    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
}
