package jp.co.renviza.phonetransfer;

/** 定数定義用クラス*/
public class Contact
{
    /** TAG*/
    public static final String TAG = "Contact";
    /** ログプリントフラグ*/
	public static int PrintLogFlag = 0;
	/** OFF 定数*/
	public static final int OFF = 0;
	/** ON 定数 */
	public static final int ON = 1;
	/** NG 定数 */
	public static final int NG = 0;
	/** OK 定数 */
	public static final int OK = 1;
	/** 共通 定数 */
	public static final byte KYOUTSU = 0;
	/** 個別 定数 */
	public static final byte KOBETSU = 1;
	/** 定数 */
	static int BUFFER_SIZE = 2048;
	/** 定数 */
	static final int MESSAGE_SIZE_LENGTH = 2;
    /** 接続処理進捗状況 定数 */
    public static final int CONTACT_PROGRESS = 0;
    /** 登録時注意喚起 定数 */
    public static final int CONTACT_ATTENTION = 1;
    /** 接続処理中止 定数 */
    public static final int CONTACT_CANCEL = 2;
    /** 電話帳登録完了 定数 */
    public static final int CONTACT_REGIST_OK = 3;
    /** 電話帳へのアクセス異常 定数 */
    public static final int CONTACT_ACSESS_ERR = 4;
    /** ネットワーク異常 定数 */
    public static final int NETWORK_ERR = 5;
    /** 内部DB保存異常 定数 */
    public static final int DATABASE_ERR = 6;
    /** APP認証NG 定数*/
    public static final int AUTHEN_NG_ERR = 7;
    /** 電話帳転送使用中 定数 */
    public static final int AUTHEN_USED_ERR = 8;
    /** AP機能未サポート 定数 */
    public static final int AUTHEN_NOTSUPPORT_ERR = 9;
    /** 指定内線が未実装 定数 */
    public static final int UNSET_NAISEN_ERR = 10;
    /** 個人情報登録が未指定 定数 */
    public static final int UNSET_TELEPHONEBOOK_ERR = 11;
    /** その他のエラー 定数 */
    public static final int MESSAGEANALYIS_ERR =  12;
    /** TIMEOUTエラー 定数 */
    public static final int TIMEOUT_ERR =  13;
	/** インテントアクション */
	public static String INTENT_RESULT_VALUE = "ResultValue";
	/** インテントアクション */
	public static String INTENT_STATUS_VALUE = "StatusValue";
    /** インテントアクション */
    public static final String INTENT_ACTION_OK = "Contact Regist OK";
    /** インテントアクション */
	public static final String INTENT_ACTION_ERROR = "Contact Regist ERROR";
    /** インテントアクション */
	public static final String INTENT_ACTION_CANCEL = "Contact Regist CANCEL";
    /** 定数 ステータス*/
	static final byte NO_STATUS = 12;
    /** 定数 ステータス*/
	static final byte SERVICE_START = 1;
    /** 定数 ステータス*/
	static final byte TELEPHONE_DATA_REQUEST = 3;
    /** 定数 ステータス*/
	static final byte AUTHENTICATION_RESULT = 2;
    /** 定数 ステータス*/
	static final byte SOCKET_CONNECTING = 8;
    /** 定数 ステータス*/
	static final byte GROUPNAME_DATA = 4;
    /** 定数 ステータス*/
	static final byte TELEPHONE_DATA = 5;
    /** 定数 ステータス*/
	static final byte SERVICE_END = 6;
    /** 定数 ステータス*/
	static final byte CONTACT_REGISTERRING = 10;
    /** 定数 ステータス*/
	static final byte TELEPHONE_DATA_ANALYZING = 9;
    /** 定数 ステータス*/
	static final byte TELEPHONE_DATA_REQUEST_KOBETSU = 7;
    /** 定数 ステータス*/
	static final byte MESSAGEANALYIS_ERROR = 11;
	/** 定数 携帯判定 */
	static final String PHONE_TYPE_BUSINESS = "ビジネス";
    /** ダイアログタイトル */
	static final String DIALOG_TITLE_CONNECTING = "通信中";
    /** ダイアログタイトル */
	static final String DIALOG_TITLE_ATTENTION = "注意";
    /** ダイアログタイトル */
	static final String DIALOG_TITLE_OK = "完了";
    /** ダイアログタイトル */
	static final String DIALOG_TITLE_ERR = "エラー";
	/** メッセージ*/
    static final String DIALOG_MESSAGE_PROGRESS = "データ取得中";
	/** メッセージ*/
    static final String DIALOG_MESSAGE_ATTENTION = "前回取得した電話帳データが連絡先にある場合は消去されます。よろしいですか？";
    /** メッセージ*/
    static final String DIALOG_MESSAGE_CANCEL = "電話帳転送を中止しますか？";
	/** メッセージ*/
    static final String DIALOG_MESSAGE_CONTACT_REGIST_OK = "連絡先に登録しました";
    /** メッセージ*/
    static final String DIALOG_MESSAGE_CONTACT_ACSESS_ERR = "連絡先アクセス中に異常が発生しました";
	/** メッセージ*/
    static final String DIALOG_MESSAGE_NETWORK_ERR = "ネットワーク障害が発生しました";
	/** メッセージ*/
    static final String DIALOG_MESSAGE_DATABASE_ERR = "データベースに異常が発生しました";
	/** メッセージ*/
    static final String DIALOG_MESSAGE_AUTHEN_NG_ERR = "認証結果NGです";
	/** メッセージ*/
    static final String DIALOG_MESSAGE_AUTHEN_USED_ERR= "他の端末が通信中です";
	/** メッセージ*/
    static final String DIALOG_MESSAGE_AUTHEN_NOTSPPORT_ERR = "電話帳転送がサポートされていません";
	/** メッセージ*/
    static final String DIALOG_MESSAGE_UNSET_NAISEN_ERR = "指定内線が未実装です";
    /** メッセージ*/
    static final String DIALOG_MESSAGE_UNSET_TELEPHONEBOOK_ERR = "指定電話帳が未設定です";
	/** メッセージ*/
    static final String DIALOG_MESSAGE_MESSAGEANALYIS_ERR = "メッセージ解析中にエラーが発生しました";
    /** トーストメッセージ*/
    static final String TOAST_MESSAGE_NOTCANCEL = "中止できません";
	/** メッセージ*/
    static final String DIALOG_MESSAGE_TIMEOUT_ERR = "主装置がタイムアウトしました";
	/** 定数 */
	public static final int[] TELEPHONE_DATA_PRIVATEKEY = new int[]{0,0,0,0};
}
