/*
 * Holds one row of the Telephone_Data table. The static constants name the table and its columns,
 * matching the CREATE statement in DatabaseOpenHelper. The fields hold one entry: a kind, a memory
 * slot, a group, a name with its kana, and up to four sets of icon, attribute and dial values.
 * TelephoneDataDao.listTelephoneData builds these objects but fills only rowid, name, kana and
 * dial1 to dial4; every other field stays null. Rows are written from plain string arrays, not
 * from this class.
 */
package jp.co.renviza.phonetransfer.db;

import java.io.Serializable;

/**
 * Telephone_Dataテーブルのデータオブジェクトクラス<br>
 */
public class TelephoneData implements Serializable {

    /**
     * TABLE_NAME
     */
    public static final String TABLE_NAME = "Telephone_Data";

    /**
     * _id
     */
    public static final String COLUMN_ID = "_id";

    /**
     * tell_kind
     */
    public static final String COLUMN_TELL_KIND = "tell_kind";

    /**
     * memory
     */
    public static final String COLUMN_MEMORY = "memory";

    /**
     * tell_group
     */
    public static final String COLUMN_TELL_GROUP = "tell_group";

    /**
     * name
     */
    public static final String COLUMN_NAME = "name";

    /**
     * kana
     */
    public static final String COLUMN_KANA = "kana";

    /**
     * icon1
     */
    public static final String COLUMN_ICON1 = "icon1";

    /**
     * attribute1
     */
    public static final String COLUMN_ATTRIBUTE1 = "attribute1";

    /**
     * dial1
     */
    public static final String COLUMN_DIAL1 = "dial1";

    /**
     * icon2
     */
    public static final String COLUMN_ICON2 = "icon2";

    /**
     * attribute2
     */
    public static final String COLUMN_ATTRIBUTE2 = "attribute2";

    /**
     * dial2
     */
    public static final String COLUMN_DIAL2 = "dial2";

    /**
     * icon3
     */
    public static final String COLUMN_ICON3 = "icon3";

    /**
     * attribute3
     */
    public static final String COLUMN_ATTRIBUTE3 = "attribute3";

    /**
     * dial3
     */
    public static final String COLUMN_DIAL3 = "dial3";

    /**
     * icon4
     */
    public static final String COLUMN_ICON4 = "icon4";

    /**
     * attribute4
     */
    public static final String COLUMN_ATTRIBUTE4 = "attribute4";

    /**
     * dial4
     */
    public static final String COLUMN_DIAL4 = "dial4";

    /**
     * ROWID
     */
    private Long rowid = null;

    /**
     * tell_kind
     */
    private String tellKind = null;

    /**
     * memory
     */
    private String memory = null;

    /**
     * tell_group
     */
    private String tellGroup = null;

    /**
     * name
     */
	private String name = null;
	
    /**
     * kana
     */
	private String kana = null;
	
    /**
     * 画像データ1
     */
	private String icon1 = null;
	
    /**
     * 部分属性1
     */
	private String attribute1 = null;
	
    /**
     * 電話番号1
     */
	private String dial1 = null;
	
    /**
     * 画像データ2
     */
	private String icon2 = null;
	
    /**
     * 部分属性2
     */
	private String attribute2 = null;
	
    /**
     * 電話番号2
     */
	private String dial2 = null;
	
    /**
     * 画像データ3
     */
	private String icon3 = null;
	
    /**
     * 部分属性3
     */
	private String attribute3 = null;
	
    /**
     * 電話番号3
     */
	private String dial3 = null;
	
    /**
     * 画像データ4
     */
	private String icon4 = null;
	
    /**
     * 部分属性4
     */
	private String attribute4 = null;
	
    /**
     * 電話番号4
     */
	private String dial4 = null;
	
	/**
	 * ROWIDを取得.
	 * 
	 * @return rowid
	 */
	public Long getRowid() {
		// Null unless set. Objects from listTelephoneData carry the value of column 0.
		return rowid;
	}

	/**
	 * ROWIDを設定.
	 * 
	 * @param rowid
	 *            セットする rowid
	 */
	public void setRowid(Long rowid) {
		this.rowid = rowid;
	}

	/**
	 * tell_kindを取得.
	 * 
	 * @return tellKind
	 */
	public String getTellKind() {
		// Objects read back by the DAO leave this null even though the column is required, because
		// getTelephoneData does not copy column 1.
		return tellKind;
	}

	/**
	 * tell_kindを設定.
	 * 
	 * @param tellKind
	 *            セットする tellKind
	 */
	public void setTellKind(String tellKind) {
		this.tellKind = tellKind;
	}

	/**
	 * memoryを取得.
	 * 
	 * @return memory
	 */
	public String getMemory() {
		// Not filled when rows are read back.
		return memory;
	}

	/**
	 * memoryを設定.
	 * 
	 * @param memory
	 *            セットする memory
	 */
	public void setMemory(String memory) {
		this.memory = memory;
	}

	/**
	 * tell_groupを取得.
	 * 
	 * @return tellGroup
	 */
	public String getTellGroup() {
		// Not filled when rows are read back.
		return tellGroup;
	}

	/**
	 * tell_groupを設定.
	 * 
	 * @param tellGroup
	 *            セットする tellGroup
	 */
	public void setTellGroup(String tellGroup) {
		this.tellGroup = tellGroup;
	}

	/**
	 * Copied from column 4 when read; may be null, since the column allows it.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Copied from column 5 when read.
	 */
	public String getKana() {
		return kana;
	}

	public void setKana(String kana) {
		this.kana = kana;
	}

	/**
	 * The icon and attribute fields are never filled by the DAO's read path, so they stay null on
	 * listed objects.
	 */
	public String getIcon1() {
		return icon1;
	}

	public void setIcon1(String icon1) {
		this.icon1 = icon1;
	}

	public String getAttribute1() {
		return attribute1;
	}

	public void setAttribute1(String attribute1) {
		this.attribute1 = attribute1;
	}

	/**
	 * dial1 is never null for a stored row. saveTelephoneData stops before inserting any entry
	 * whose dial1 is null.
	 */
	public String getDial1() {
		return dial1;
	}

	public void setDial1(String dial1) {
		this.dial1 = dial1;
	}

	public String getIcon2() {
		return icon2;
	}

	public void setIcon2(String icon2) {
		this.icon2 = icon2;
	}

	public String getAttribute2() {
		return attribute2;
	}

	public void setAttribute2(String attribute2) {
		this.attribute2 = attribute2;
	}

	/**
	 * dial2 to dial4 may be null, since only dial1 is checked before insert.
	 */
	public String getDial2() {
		return dial2;
	}

	public void setDial2(String dial2) {
		this.dial2 = dial2;
	}

	public String getIcon3() {
		return icon3;
	}

	public void setIcon3(String icon3) {
		this.icon3 = icon3;
	}

	public String getAttribute3() {
		return attribute3;
	}

	public void setAttribute3(String attribute3) {
		this.attribute3 = attribute3;
	}

	public String getDial3() {
		return dial3;
	}

	public void setDial3(String dial3) {
		this.dial3 = dial3;
	}

	public String getIcon4() {
		return icon4;
	}

	public void setIcon4(String icon4) {
		this.icon4 = icon4;
	}

	public String getAttribute4() {
		return attribute4;
	}

	public void setAttribute4(String attribute4) {
		this.attribute4 = attribute4;
	}

	public String getDial4() {
		return dial4;
	}

	public void setDial4(String dial4) {
		this.dial4 = dial4;
	}
}
