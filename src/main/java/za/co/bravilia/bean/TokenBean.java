package za.co.bravilia.bean;

/**
 * tokenCat has no initial value and stays null until set; every other field starts as an empty
 * string.
 */
public class TokenBean 
{
	private String tokenCat;
	private String tokenElec = "";
	private String tokenAirt = "";
	private String tokenAirtVoucherNo = "";
	private String tokenMsg = "";
	private String tokenDate = "";
	/**
	 * err and msg are independent of tokenMsg; setting one never changes the others.
	 */
	private String err = "";
	private String msg = "";
	
	/**
	 * @return the tokenCat
	 */
	public String getTokenCat() {
		return tokenCat;
	}
	/**
	 * @param tokenCat the tokenCat to set
	 */
	public void setTokenCat(String tokenCat) {
		this.tokenCat = tokenCat;
	}
	/**
	 * @return the tokenElec
	 */
	public String getTokenElec() {
		return tokenElec;
	}
	/**
	 * @param tokenElec the tokenElec to set
	 */
	public void setTokenElec(String tokenElec) {
		this.tokenElec = tokenElec;
	}
	/**
	 * @return the tokenAirt
	 */
	public String getTokenAirt() {
		return tokenAirt;
	}
	/**
	 * @param tokenAirt the tokenAirt to set
	 */
	public void setTokenAirt(String tokenAirt) {
		this.tokenAirt = tokenAirt;
	}
	/**
	 * @return the tokenAirtVoucherNo
	 */
	public String getTokenAirtVoucherNo() {
		return tokenAirtVoucherNo;
	}
	/**
	 * @param tokenAirtVoucherNo the tokenAirtVoucherNo to set
	 */
	public void setTokenAirtVoucherNo(String tokenAirtVoucherNo) {
		this.tokenAirtVoucherNo = tokenAirtVoucherNo;
	}
	/**
	 * @return the tokenMsg
	 */
	public String getTokenMsg() {
		return tokenMsg;
	}
	/**
	 * @param tokenMsg the tokenMsg to set
	 */
	public void setTokenMsg(String tokenMsg) {
		this.tokenMsg = tokenMsg;
	}
	/**
	 * @return the tokenDate
	 */
	public String getTokenDate() {
		return tokenDate;
	}
	/**
	 * @param tokenDate the tokenDate to set
	 */
	public void setTokenDate(String tokenDate) {
		this.tokenDate = tokenDate;
	}
	/**
	 * @return the msg
	 */
	public String getMsg() {
		return msg;
	}
	/**
	 * @param msg the msg to set
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}
	/**
	 * @return the err
	 */
	public String getErr() {
		return err;
	}
	/**
	 * @param err the err to set
	 */
	public void setErr(String err) {
		this.err = err;
	}
	
	
}
